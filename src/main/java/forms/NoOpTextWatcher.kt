/*
 * Implements all three TextWatcher callbacks with empty bodies, so attaching it changes nothing
 * about an edit.
 */
package forms

import android.text.Editable
import android.text.TextWatcher

/** A watcher that does nothing. */
class NoOpTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
