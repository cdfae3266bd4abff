package com.zalrolix.views.pcuview

import android.content.Context
import android.util.TypedValue
import android.widget.FrameLayout
import com.alnoro.jallator.workflow.pages.edit.CaptionTextView
import com.zalrolix.handwriting.renderlibrary.api.RSInputParam
import com.zalrolix.handwriting.renderlibrary.api.RSRenderCallback
import com.zalrolix.handwriting.renderlibrary.view.RSTextView
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.TemplateSlot
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption
import color.ColorParser
import templates.TemplateManager
import typeface.FontInfo

/**
 * A caption of the preview in its text slot: the text in the caption's font, colour and size
 * (or its placeholder while empty), and, for a handwriting (RealScript) font, the rendered text.
 */
class PCUTextView(context: Context, @JvmField val caption: DynamicCaption, @JvmField val templateInfo: TemplateSlot) : FrameLayout(context) {
    private val captionView = CaptionTextView(context, null)
    /** The handwriting view, made the first time the caption is rendered in a handwriting font. */
    private var rsTextView: RSTextView? = null

    init {
        addView(captionView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, caption.fontSize * caption.scale)
        captionView.setTextColor(ColorParser.colorWithHexString(caption.colorHex))
        captionView.setWdFont(TemplateManager.getInstance().findFont(caption.fontId, null) ?: FontInfo(caption.fontId))
        captionView.text = caption.text.ifEmpty { caption.placeholder }
        val rsFont = TemplateManager.getInstance().findRsFont(caption.json.optString("rs_font_id"), getRsFonts())
        if (rsFont != null) renderRealScript(captionView.text.toString(), rsFont, null)
    }

    fun getCaptionView() = captionView

    fun getRsTextView() = rsTextView

    /** The handwriting fonts the caption may take. */
    fun getRsFonts(): List<FontInfo> = TemplateManager.getInstance().fonts.filter { it.isRealScript }

    fun setCaptionFont(font: FontInfo) {
        captionView.setWdFont(font)
        captionView.visibility = VISIBLE
        rsTextView?.visibility = INVISIBLE
    }

    /** Renders [text] in the handwriting font in place of the plain caption. */
    fun renderRealScript(text: String?, font: FontInfo, callback: RSRenderCallback?) {
        captionView.visibility = INVISIBLE
        val view = rsTextView ?: RSTextView(context).also { rsTextView = it; addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        view.visibility = VISIBLE
        view.render(RSInputParam(text ?: "", font.rsFontId, if (font.fontSize > 0) font.fontSize.toFloat() else captionView.textSize, font.randomSeed), callback)
    }
}
