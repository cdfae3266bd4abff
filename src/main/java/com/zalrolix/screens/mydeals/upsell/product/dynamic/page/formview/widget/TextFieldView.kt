/*
 * A single-line form field that reports its text as the form value. It can filter typing against a
 * per-character pattern, cap the length and force upper case. setViewParams fills in the title,
 * subtitle and limits from the form parameters. It installs the filtering watcher before writing
 * the initial value, so that value is filtered too, and then adds a plain change listener. Every
 * edit seen by the filtering watcher calls contentChangeListener at once and restarts a two-second
 * timer. When the timer runs out it calls contentDebounceChangeListener with the text current at
 * that moment.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import databinding.TextFieldBinding
import androidx.core.widget.doAfterTextChanged
import ii.FormModel
import yj.toVisibility
import java.util.Locale
import java.util.regex.Pattern

class TextFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseFormWidget(context, attrs, defStyleAttr) {
    override val formValue: String
        get() = editText.text.toString()

    override fun isValid(): Boolean {
        // An optional field is always valid; a required one only needs at least one character.
        return !required || formValue.isNotEmpty()
    }

    override fun setEnable(enable: Boolean) {
    }

    private val binding = TextFieldBinding.inflate(LayoutInflater.from(context), this, true)
    val editText: EditText = binding.tfEditText
    val subTitleView: TextView = binding.tfSubTitle
    val titleView: TextView = binding.tfTitle

    companion object {
        const val DEFAULT_LENGTH = 0
    }

    private val delayMillis = 2000L
    /**
     * Reads formValue when it runs, not when it is posted, so the debounced listener gets the
     * latest text.
     */
    private val delayRunnable = Runnable { contentDebounceChangeListener?.invoke(formValue, this) }


    fun setMaxLength(maxLength: Int) {
        // listOfNotNull drops the null, so this replaces all existing filters with a single
        // LengthFilter.
        val filters = listOfNotNull<InputFilter>(InputFilter.LengthFilter(maxLength), null)
        editText.filters = filters.toTypedArray()
    }


    fun setRegex(regex: Pattern) {
        val builder = StringBuilder()
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                contentChangeListener?.invoke(s.toString(), this@TextFieldView)
                // 延迟2秒验证
                editText.handler?.removeCallbacks(delayRunnable)
                editText.handler?.postDelayed(delayRunnable, delayMillis)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                builder.setLength(0)
                // Each character is matched on its own, so the pattern must describe one
                // character. For example, [0-9] turns "a1b2" into "12".
                text.toString().forEach {
                    val matches = regex.matcher(it.toString()).matches()
                    if (matches) { // 当前的输入是正确的
                        builder.append(it)
                    }
                }
                var newText: CharSequence = builder.toString()
                // A maxLength equal to DEFAULT_LENGTH (0) means no limit.
                if (params.maxLength != DEFAULT_LENGTH) {
                    if (newText.length > params.maxLength) {
                        newText = newText.subSequence(0, params.maxLength)
                    }
                }
                val case = params.json.optString("case_sensitivity")
                if (case == "upper") {
                    // uppercase
                    newText = newText.toString().uppercase(Locale.ROOT)
                }

                val editorText = editText.text
                if (!TextUtils.equals(editorText, newText)) {
                    // Moves the cursor back by the number of characters removed. For example,
                    // typing "x" after "12" under [0-9] gives selectionEnd 3 and a length change
                    // from 3 to 2, so the cursor lands at 2.
                    val cursor = editText.selectionEnd - (editorText.length - newText.length)
                    // Detaching the watcher around setText keeps this rewrite from running the
                    // filter again.
                    editText.removeTextChangedListener(this)
                    editText.setText(newText)
                    // coerceIn keeps the cursor inside the new text when more characters were
                    // removed than lay before the cursor.
                    editText.setSelection(cursor.coerceIn(0, editText.length()))
                    editText.addTextChangedListener(this)
                }
            }
        })
    }

    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)
        formKey = params.formKey
        titleView.text = params.title
        subTitleView.text = params.subTitle
        subTitleView.visibility = (!params.subTitle.isNullOrEmpty()).toVisibility()
        if (!TextUtils.isEmpty(params.regex)) {
            params.regex?.let {
                try {
                    val regex = Pattern.compile(it)
                    setRegex(regex)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (params.maxLength != DEFAULT_LENGTH) {
            setMaxLength(params.maxLength)
        }
        editText.setText(params.value?.toString())
        // Added after the initial setText, so the starting value does not reach this listener.
        editText.doAfterTextChanged { contentChangeListener?.invoke(it.toString(), this) }
    }
}
