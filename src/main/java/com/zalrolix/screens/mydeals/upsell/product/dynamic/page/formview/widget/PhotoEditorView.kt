/*
 * Shows a titled photo slot whose add button forwards to onAddPhotoClick, and turns the
 * ISMPhotoEditInfo in data into the form value. The value is a map only once data has a non-empty
 * photoId, else an empty string, so isValid and the empty hint both test its string form.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import databinding.PhotoEditorBinding
import ii.FormModel
import org.json.JSONObject

/**
 * A form widget for adding a photo.
 *
 * [data] holds the chosen [ISMPhotoEditInfo]. The form value is a map of its `photo-id`,
 * `photo-url` and `edit-info`, or an empty string while no photo is set.
 */
class PhotoEditorView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseFormWidget(context, attr, defStyleAttr) {

    var binding: PhotoEditorBinding
    var data: ISMPhotoEditInfo? = null
    var photoUrl: String? = null
    var onAddPhotoClick: View.OnClickListener? = null

    init {
        binding = PhotoEditorBinding.inflate(LayoutInflater.from(context), this, true)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun isValid(): Boolean {
        // An unset photo gives an empty string, so a required widget fails until data gets a
        // photoId.
        return !this.required || formValue.toString().isNotEmpty()
    }

    override val formValue: Any get() {
        if (data != null && !TextUtils.isEmpty(data?.photoId)) {
            // editInfo is parsed as JSON on every read, so a non-JSON string throws JSONException.
            return mapOf(
                "photo-id" to data!!.photoId,
                "photo-url" to data!!.photoUrl,
                "edit-info" to JSONObject(data!!.editInfo)
            )
        } else {
            return ""
        }
    }

    /**
     * Left empty and without the super call, so enabling driven by dependencies has no effect on
     * this widget.
     */
    override fun setEnable(z: Boolean) {}
    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)

        binding.title.text = params.title
        binding.subtitle.text = params.subTitle

        binding.addPhotoButton.setOnClickListener { onAddPhotoClick?.onClick(it) }
        binding.photoFrame.isSelected = true

        binding.emptyHint.text = if (formValue.toString().isNotEmpty()) "" else params.subTitle
    }
}
