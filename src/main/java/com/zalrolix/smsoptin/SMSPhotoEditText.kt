/*
 * Builds on AddressEditView to make a US phone field: after each edit it normalizes the text
 * through SmsFormatter, strips a leading country code 1, and lays the characters onto the first
 * "smsFormatUS" pattern that either consumes the whole input or fills itself out. The text watcher
 * is detached while the result is written back, so the rewrite does not re-enter formatting, and
 * the cursor is then put at the end. The end icon opens a help dialog. The entered text and the
 * visibility survive state saving through the nested SavedState.
 */
package com.zalrolix.smsoptin

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.customview.view.AbsSavedState

import com.jallator.shippingaddress.view.addressview.AddressEditView
import com.google.android.material.internal.CheckableImageButton
import com.zalrolix.easytiles.ww.R

import textformat.SmsFormatter

/**
 * Phone field that rewrites its text after every edit to fit the first "smsFormatUS" pattern the
 * input matches. Tapping its end icon shows a help dialog.
 */
class SMSPhotoEditText(
    context: Context?,
    attrs: AttributeSet?,
) : AddressEditView(context, attrs), View.OnClickListener {
    /**
     * Supplies the pattern list, maximum length, backend normalization and format-character test,
     * always under the "smsFormatUS" key.
     */
    private val formatter = SmsFormatter()

    /**
     * Runs once the children are inflated, so et and the end icon can be looked up here. It sets a
     * phone keyboard, caps the length from the formatter, and routes end icon taps to onClick.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        et.inputType = InputType.TYPE_CLASS_PHONE
        maxLength = formatter.getMaxLength("smsFormatUS")
        var phoneHelpView: CheckableImageButton = findViewById(R.id.text_input_end_icon)
        phoneHelpView.setBackgroundColor(getResources().getColor(R.color.transparent))
        phoneHelpView.setOnClickListener(this)
    }

    override fun afterTextChanged(s: Editable) {
        super.afterTextChanged(s)

        // Detaching first keeps the setText below from firing this watcher again and formatting
        // recursively. It is reattached at the end, also when nothing changed.
        et.removeTextChangedListener(this)
        // fit the entered text to the first format it matches, else fall back to its backend form
        var result = s.toString()
        try {
            run formatting@{
                // With no pattern list for the key, the labeled block exits and the text stays as
                // typed.
                val formats = formatter.formatMap["smsFormatUS"] ?: return@formatting
                var backendText = formatter.processBackend(result, "smsFormatUS")
                // drop a leading country code 1
                if (backendText.startsWith("1(")) {
                    backendText = backendText.replaceFirst("1", "")
                } else if (backendText.startsWith("+1")) {
                    backendText = backendText.replace("+1", "")
                } else if (backendText.length == 11 && backendText.startsWith("1")) {
                    backendText = backendText.replaceFirst("1", "")
                }
                for (format in formats) {
                    // "&" ends the list and leaves the text as entered
                    if (format == "&") {
                        return@formatting
                    }
                    var formatted = ""
                    var inputIndex = 0
                    var formatIndex = 0
                    // Each pattern is tried on its own. The loop stops when the input is used up,
                    // the pattern is exhausted, or the output reaches the pattern's length.
                    // break@scan ends the attempt early.
                    scan@ while (inputIndex < backendText.length && formatIndex < format.length &&
                        formatted.length < format.length
                    ) {
                        val formatChar = format[formatIndex]
                        val isSpecial = formatter.isFormatChar(formatChar, "smsFormatUS")
                        val inputChar = backendText[inputIndex]
                        when (formatChar) {
                            // "$" and "@" take input without moving on in the format
                            '$' -> {
                                formatted += inputChar
                                inputIndex++
                            }
                            '#' -> if (inputChar in '0'..'9') {
                                formatted += inputChar
                                inputIndex++
                                formatIndex++
                            } else {
                                inputIndex++
                                break@scan
                            }
                            '*' -> if (inputChar in 'A'..'Z') {
                                formatted += inputChar
                                inputIndex++
                                formatIndex++
                            } else {
                                break@scan
                            }
                            '?' -> if (inputChar in '0'..'9' || inputChar in 'A'..'Z') {
                                formatted += inputChar
                                inputIndex++
                                formatIndex++
                            } else {
                                inputIndex++
                                break@scan
                            }
                            '@' -> if (inputChar in '0'..'9' || inputChar == '(' || inputChar == ')' ||
                                inputChar == '-' || inputChar == ' ' || inputChar == '+'
                            ) {
                                formatted += inputChar
                                inputIndex++
                            } else {
                                break@scan
                            }
                            else -> if (!isSpecial) {
                                formatted += formatChar
                                if (inputChar == formatChar) {
                                    inputIndex++
                                }
                                formatIndex++
                            } else if (inputChar == formatChar) {
                                formatted += inputChar
                                inputIndex++
                                formatIndex++
                            } else {
                                inputIndex++
                                break@scan
                            }
                        }
                    }
                    // A pattern wins if all input was consumed or the output filled the pattern.
                    // Input "555" against "###-####" stops after three digits and is accepted as
                    // "555", because a literal is added only when a later character arrives. A '#'
                    // or '?' mismatch on the last character also counts, since those branches step
                    // past it before breaking, so that character is dropped.
                    if (inputIndex == backendText.length || formatted.length == format.length) {
                        result = formatted
                        return@formatting
                    }
                }
                // Reached only when no pattern matched and the list held no "&". The normalized
                // text with its country code stripped replaces the input.
                result = backendText
            }
        } catch (e: Exception) {
            // keep the text as entered
        }
        // Writing only on change avoids needless resets. The selection puts the cursor after the
        // last character so typing continues at the end.
        if (result != s.toString()) {
            et.setText(result)
            et.setSelection(result.length)
        }
        et.addTextChangedListener(this)
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        et.setOnEditorActionListener(listener)
    }

    fun getBackendFormatString(): String {
        // Normalizes the current text. Unlike the edit path, it keeps any leading country code.
        return formatter.processBackend(et.text.toString(), "smsFormatUS")
    }

    override fun isPhoneField(): Boolean {
        return true
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // The OK button has no listener, so it only dismisses the dialog.
        var builder = AlertDialog.Builder(context).apply {
            setTitle(resources.getString(R.string.TXT_PHONE_HELP_TITLE))
            setPositiveButton(R.string.TXT_OK, null)
            setMessage(resources.getString(R.string.TXT_PHONE_HELP_MSG))
        }
        builder.create().show()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // States not written by this class go straight to the base implementation.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        // The superstate is restored first, then the saved text and visibility overwrite what the
        // base restored.
        super.onRestoreInstanceState(state.superState)
        et.setText(state.text)
        visibility = state.visibility
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        val ss = SavedState(superState)
        // Holds the Editable itself, which is flattened by TextUtils when the state is parcelled.
        ss.text = et.text
        ss.visibility = visibility
        return ss
    }

    class SavedState : AbsSavedState {
        var text: CharSequence? = null
        var visibility: Int = 0

        /**
         * The superstate is force-unwrapped, so passing null throws a NullPointerException.
         */
        constructor(superState: Parcelable?) : super(superState!!)

        /**
         * After the base state come the text, then the visibility, and a reader must take them in
         * that order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            TextUtils.writeToParcel(text, dest, flags)
            dest.writeInt(visibility)
        }
    }
}
