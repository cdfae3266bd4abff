package yg

import android.graphics.Matrix
import kotlin.math.atan2

/** The matrix's nine values, indexed by Matrix.MSCALE_X and the rest. */
fun Matrix.values(): FloatArray = FloatArray(9).also { getValues(it) }

/** The rotation the matrix applies, in degrees (as given to postRotate). */
val Matrix.rotationAngle: Float
    get() = values().let { Math.toDegrees(atan2(it[Matrix.MSKEW_Y].toDouble(), it[Matrix.MSCALE_X].toDouble())).toFloat() }
