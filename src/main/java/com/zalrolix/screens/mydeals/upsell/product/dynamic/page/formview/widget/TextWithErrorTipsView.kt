/*
 * A form field with a rounded border that filters what is typed and shows an error tip under the
 * text when the input had to be changed. setViewParams draws the normal border and attaches an
 * ErrorTipsWatcher. It then sets the title and either the initial value, which the watcher handles
 * like typing, or the hint. On each edit the watcher drops characters that fail the pattern, cuts
 * the text to the maximum length and upper-cases it when configured. It then picks the tip and
 * border colour and writes the corrected text back. Finally it notifies the change listener at
 * once and the debounced listener after a two-second pause.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatEditText
import com.zalrolix.easytiles.ww.R
import databinding.TextWithErrorTipsBinding
import forms.NoOpTextWatcher
import ii.FormModel
import za.notNullOrEmpty
import yj.createRoundStroke
import yj.resourceToColor
import java.util.Locale
import java.util.regex.Pattern

class TextWithErrorTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : BaseFormWidget(context, attrs, 0) {
    private val delayMillis = 2000L
    private val delayRunnable = Runnable { contentDebounceChangeListener?.invoke(formValue, this) }
    val normalColor = R.color.btn_gray.resourceToColor()
    /**
     * Read only when setViewParams builds the drawables, so a new value shows only after
     * setViewParams runs again.
     */
    var warningColor = R.color.invalid_caption_color.resourceToColor()

    val binding = TextWithErrorTipsBinding.inflate(LayoutInflater.from(context), this, true)

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun isValid(): Boolean {
        // formValue is either null or a String, so the cast holds; empty text counts as missing.
        return !required || !TextUtils.isEmpty(formValue as String?)
    }

    override val formValue: Any?
        get() {
            val content = binding.tvContent.text.toString()
            // Empty text is reported as null rather than as an empty string.
            return if (TextUtils.isEmpty(content)) {
                null
            } else {
                content
            }
        }

    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)
        // Both drawables are built once per setViewParams call and handed to the watcher, which
        // swaps between them as the tip appears and clears.
        val normalDrawable = createRoundStroke(normalColor)
        val warningDrawable = createRoundStroke(warningColor)
        //create rounded rect
        binding.tvContent.setBackgroundDrawable(normalDrawable)
        formKey = params.formKey
        binding.tvContent.addTextChangedListener(ErrorTipsWatcher(params, this, binding.tvContent, warningDrawable, normalDrawable))
        binding.tvContent.addTextChangedListener(NoOpTextWatcher())
        binding.tvTitle.text = params.title
        // A non-null value is written through the watcher just added, so it is filtered and may
        // come up with a tip. Only a null value shows the hint.
        params.value?.apply {
            binding.tvContent.setText(toString())
        } ?: apply {
            binding.tvContent.hint = params.hint
        }
    }

    private class ErrorTipsWatcher constructor(
        private val params: FormModel.FormParams,
        private val view: TextWithErrorTipsView,
        private val editText: AppCompatEditText,
        private val warningDrawable: GradientDrawable,
        private val normalDrawable: GradientDrawable
    ) : TextWatcher {
        /**
         * True while the watcher writes its own corrected text; both text callbacks return early
         * then.
         */
        private var updating = false

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            if (updating) return
            var newText: CharSequence = text!!
            var errorTips = ""
            if (params.regex.notNullOrEmpty()) {
                val builder = StringBuilder()
                // The pattern is compiled again on every edit and matched against single
                // characters only.
                val compile = Pattern.compile(params.regex)

                builder.setLength(0)
                text.toString().forEach {
                    val matches = compile.matcher(it.toString()).matches()
                    if (matches) { // 当前的输入是正确的
                        builder.append(it)
                    }
                }

                newText = builder.toString()

                val editorText = editText.text
                // The editor still holds the unfiltered text here, so any dropped character makes
                // the two differ and shows the configured error_tips text.
                errorTips = if (!TextUtils.equals(newText, editorText)) {
                    params.json.optString("error_tips")
                } else ""
            }

            // 0 means no length limit. Going over the limit replaces any pattern tip with the
            // length message. For example, with maxLength 5, typing "abcdef" shows the tip, turns
            // the border to the warning colour and leaves "abcde". Deleting one character then
            // clears both.
            if (params.maxLength != DEFAULT_VALUE) {
                if (newText.length > params.maxLength) {
                    errorTips = "you can input max ${params.maxLength} characters"
                }

                if (newText.length > params.maxLength) {
                    newText = newText.subSequence(0, params.maxLength)
                }
            }

            val case = params.json.optString("case_sensitivity")
            // Upper-casing changes the text but sets no tip.
            if (case == "upper") {
                // uppercase
                newText = newText.toString().uppercase(Locale.ROOT)
            }

            val editorText = editText.text
            // The tip is worked out again on every edit, so a clean edit clears the previous tip
            // and restores the normal border.
            view.binding.tvErrorTips.text = errorTips
            if (!TextUtils.isEmpty(errorTips)) {
                view.binding.tvContent.setBackgroundDrawable(warningDrawable)
            } else {
                view.binding.tvContent.setBackgroundDrawable(normalDrawable)
            }
            // A guard keeps this setText from running the watcher again, which keeps this
            // pass's tip on screen. The cursor is then moved to the end of the replaced text.
            if (!TextUtils.equals(editorText, newText)) {
                updating = true
                try {
                    editText.setText(newText)
                    editText.setSelection(newText.length)
                } finally {
                    updating = false
                }
            }
        }

        override fun afterTextChanged(editable: Editable?) {
            if (updating) return
            // Runs only for edits the watcher did not make itself. Reposting the runnable means
            // contentDebounceChangeListener fires once, two seconds after typing stops, with the
            // text current then.
            view.contentChangeListener?.invoke(editable.toString(), view)
            // 延迟2秒验证
            editText.handler?.removeCallbacks(view.delayRunnable)
            editText.handler?.postDelayed(view.delayRunnable, view.delayMillis)
        }
    }
}
