/*
 * A form widget with one text field and a caption that shows the character limit or the characters
 * left. Every edit goes through TextChangeWatcher, which drops characters that fail the configured
 * pattern, cuts the text to maxLength, can uppercase it, and writes the cleaned text back. Input
 * over the limit flashes warning colors for one second. Each change also fires
 * contentChangeListener at once, and contentDebounceChangeListener once typing has paused for two
 * seconds. Nothing is wired until setViewParams runs.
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
import androidx.core.widget.doAfterTextChanged
import com.zalrolix.easytiles.ww.R
import databinding.TextWithTipsBinding
import ii.FormModel.FormParams
import java.util.regex.Pattern
import za.notNullOrEmpty
import yj.createRoundStroke
import yj.resourceToColor
import yj.resourceToString

class TextWithTipsView(context: Context, attrs: AttributeSet?) :
    BaseFormWidget(context, attrs, 0) {
    /**
     * Inflated in init and attached to this view, so it is set before any other member uses it.
     */
    val binding: TextWithTipsBinding
    private val delayMillis = 2000L
    val normalColor: Int = R.color.btn_gray.resourceToColor()
    var warningColor: Int = R.color.invalid_caption_color.resourceToColor()

    /**
     * Reposted on every change, so the debounced listener fires only after delayMillis pass with
     * no further edit.
     */
    private var delayRunnable: Runnable = Runnable { contentDebounceChangeListener?.invoke(formValue, this) }

    init {
        binding = TextWithTipsBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * formValue always builds a String, so this cast holds; the field is valid once it has at
     * least one character.
     */
    override fun isValid(): Boolean {
        return !TextUtils.isEmpty(formValue as String)
    }

    override val formValue: Any
        get() = "${binding.tvContent.text}"

    // Keeps only the characters that match the given pattern
    fun formatMatchString(text: CharSequence, regex: Pattern): String {
        val stringBuilder = StringBuilder()
        stringBuilder.setLength(0)
        val str = text.toString()
        // Each character is tested alone with matches(), so the pattern must describe a single
        // character: "[0-9]" applied to "a1b2" gives "12".
        for (i in str.indices) {
            val charSeq = str.subSequence(i, i + 1)
            if (regex.matcher(charSeq).matches()) {
                stringBuilder.append(charSeq)
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Both drawables are built here from the colors current at this call. Each call attaches one
     * more watcher and one more after-change listener to tvContent.
     */
    override fun setViewParams(params: FormParams) {
        super.setViewParams(params)
        binding.tvTitle.setTextColor(normalColor)
        val normalDrawable = createRoundStroke(normalColor)
        val warningDrawable = createRoundStroke(warningColor)
        binding.tvContent.setBackgroundDrawable(normalDrawable)
        this.formKey = params.formKey
        // Before any typing the caption shows the whole limit, e.g. maxLength 20 gives "20 "
        // followed by the max text.
        if (params.maxLength > 0) {
            binding.tvTitle.text =
                "${params.maxLength} " + R.string.TXT_CHARACTOERS_MAX.resourceToString()
        }
        binding.tvContent.addTextChangedListener(
            TextChangeWatcher(
                params,
                this,
                warningDrawable,
                binding.tvContent,
                normalDrawable
            )
        )
        // handler is null while the view is detached, and then no debounce is scheduled.
        binding.tvContent.doAfterTextChanged { contentChangeListener?.invoke(formValue, this); handler?.removeCallbacks(delayRunnable); handler?.postDelayed(delayRunnable, delayMillis) }
        // setText runs the watchers, so a preset value is also filtered, cut and counted.
        if (params.value != null) {
            binding.tvContent.setText(params.value.toString())
        } else
            binding.tvContent.hint = params.hint
    }

    // Restores the normal look after the over-length warning
    class ResetBackgroundRunnable(
        private val view: TextWithTipsView,
        private val normalDrawable: GradientDrawable
    ) : Runnable {
        /**
         * Posted from the watcher one second after an over-length edit, to undo the warning
         * colors.
         */
        override fun run() {
            view.binding.tvTitle.setTextColor(view.normalColor)
            view.binding.tvContent.setBackgroundDrawable(normalDrawable)
        }
    }

    class TextChangeWatcher(
        private val params: FormParams,
        private val view: TextWithTipsView,
        private val warningDrawable: GradientDrawable,
        private val editText: AppCompatEditText,
        private val normalDrawable: GradientDrawable
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Assumes the platform always passes non-null text here.
            var tempStr: CharSequence = s!!
            if (params.regex.notNullOrEmpty()) {
                val regex = Pattern.compile(params.regex)
                tempStr = view.formatMatchString(tempStr.toString(), regex)
            }
            // The warning look is reverted one second later by ResetBackgroundRunnable.
            if (params.maxLength != 0 && tempStr.length > params.maxLength) {
                view.binding.tvTitle.setTextColor(view.warningColor)
                view.binding.tvContent.setBackgroundDrawable(warningDrawable)
                editText.postDelayed(
                    ResetBackgroundRunnable(
                        view,
                        normalDrawable
                    ), 1000
                )
            }
            // At exactly maxLength neither this branch nor the warning branch runs, so the colors
            // stay as they were.
            if (tempStr.length < params.maxLength) {
                view.binding.tvTitle.setTextColor(view.normalColor)
                view.binding.tvContent.setBackgroundDrawable(normalDrawable)
            }
            // With maxLength 5, "abcdefg" becomes "abcde".
            if (params.maxLength != 0 && tempStr.length > params.maxLength) {
                val last = params.maxLength
                tempStr = tempStr.subSequence(0, last)
            }
            if (params.json.optString("case_sensitivity") == "upper") {
                tempStr = tempStr.toString().uppercase()
            }
            val oldStr = editText.text
            // With maxLength 10 and "abc", the caption reads "7 " plus the remaining text; empty
            // text shows the limit instead.
            if (params.maxLength != 0) {
                if (tempStr.isEmpty()) {
                    view.binding.tvTitle.text =
                        "${params.maxLength - tempStr.length} " + R.string.TXT_CHARACTOERS_MAX.resourceToString()
                } else
                    view.binding.tvTitle.text =
                        "${params.maxLength - tempStr.length} " + R.string.TXT_CHARACTOERS_REMAINING.resourceToString()
            }
            // Writing back starts onTextChanged again, but that second pass produces the same
            // string and stops here. The cursor then moves to the end.
            if (!TextUtils.equals(oldStr, tempStr)) {
                editText.setText(tempStr)
                editText.setSelection(tempStr.length)
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }
}
