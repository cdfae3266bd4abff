/*
 * Extends the AppCompat edit text with two hooks: a callback for the release of the Back key, seen
 * before the input method handles it, and an optional LineHeightSpan that is laid over the whole
 * text after every change. The callback is set through setOnKeyBoardHideListener; the span is set
 * on the public field.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

import android.text.style.LineHeightSpan

class CustomEditText : AppCompatEditText {

    var lineHeightSpan: LineHeightSpan? = null

    private var keyBoardHideListener: ((keyCode:Int, event:KeyEvent) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onKeyPreIme(keyCode: Int, event:KeyEvent): Boolean {
        // Only Back's ACTION_UP runs the callback, after default handling; returning false lets
        // the event carry on, so the keyboard still closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event)
            keyBoardHideListener?.invoke(keyCode, event)
            return false
        } else {
            return super.onKeyPreIme(keyCode, event)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val editable = getText()
        // Re-spanning from 0 to the current length on each change gives newly typed characters the
        // same line height.
        if (lineHeightSpan != null && editable != null) {
            editable.setSpan(lineHeightSpan, 0, editable.length, 18)
        }
    }

    fun setOnKeyBoardHideListener(onKeyBoardHideListener: (keyCode:Int, event:KeyEvent) -> Unit) {
        keyBoardHideListener = onKeyBoardHideListener
    }
}
