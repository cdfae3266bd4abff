/*
 * Overlays an undo button in the bottom-start corner and a redo button in the bottom-end corner,
 * both built in code and sized to 45dp squares. Taps are passed to redoUnoCallBack as a code, and
 * setVisible shows or hides each button separately.
 */
package com.zalrolix.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import com.zalrolix.easytiles.ww.R
import device.DeviceUtils

class CALUndoRedoView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    /**
     * Hides the whole view, not just the buttons, when run; it is a field so the same instance can
     * be posted and removed.
     */
    @JvmField
    val autoHideTask = Runnable { visibility = GONE }
    @JvmField
    var timeoutMillis: Long = 6000
    private lateinit var undoView: AppCompatButton
    private lateinit var redoView: AppCompatButton

    /**
     * Must be assigned before either button is tapped, otherwise the click reads an uninitialized
     * lateinit and throws.
     */
    lateinit var redoUnoCallBack: RedoUnoCallBack

    interface RedoUnoCallBack {
        fun onUndoRedo(value :Int)
    }

    init {
        undoView = AppCompatButton(getContext(), null)
        this.addView(undoView)
        undoView.setBackgroundResource(R.drawable.cal_design_book_undo)
        undoView.setText(R.string.cal_TXT_UNDO)
        // The cast works only because addView already gave the button default FrameLayout params,
        // so addView has to come first.
        val undoParams = undoView.layoutParams as LayoutParams
        undoParams.width = DeviceUtils.dipToPixels(getContext(), 45f)
        undoParams.height = undoParams.width
        undoParams.gravity = Gravity.START or Gravity.BOTTOM
        undoView.setOnClickListener{
            // Code 0 means undo; the redo listener sends 1.
            redoUnoCallBack.onUndoRedo(0)
        }

        redoView = AppCompatButton(getContext(), null)
        this.addView(redoView)
        redoView.setBackgroundResource(R.drawable.cal_design_book_redo)
        redoView.setText(R.string.cal_TXT_REDO)
        val redoParams = redoView.layoutParams as LayoutParams
        redoParams.width = DeviceUtils.dipToPixels(getContext(), 45f)
        redoParams.height = redoParams.width
        redoParams.gravity = Gravity.END or Gravity.BOTTOM
        redoView.setOnClickListener{
            redoUnoCallBack.onUndoRedo(1)
        }
    }
    fun setVisible(undoVisible: Boolean, redoVisible: Boolean) {
        undoView.visibility = if (undoVisible) VISIBLE else GONE
        redoView.visibility = if (redoVisible) VISIBLE else GONE
    }

}
