/*
 * Lets any ImageView load a url as view.display(url), with no options by default.
 */
package ig

import android.widget.ImageView

fun ImageView.display(url: String?, options: DisplayOptions? = null) = display(this, url, options)
