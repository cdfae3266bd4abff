/*
 * Hosts a PreviewFragment and reads the source, album, gallery id and page UUID from the intent
 * that the companion startActivity builds, then passes them on as fragment arguments. An optional
 * theme is applied before the base onCreate, the screen is held in portrait, and the title starts
 * as the default album until a new one arrives through setTitleText. The activity sets itself as
 * TitleHolder's listener in onStart and clears it in onStop.
 */
package com.zalrolix.gallerylib.preview.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.activity.BaseBindingActivity
import com.zalrolix.gallerylib.preview.fragment.PreviewFragment
import databinding.GalleryPreviewBinding
import model.GallerySource
import lf.TitleHolder
import params.PreviewParams

class GalleryPreviewActivity: BaseBindingActivity<ViewBinding>(), TitleHolder.Listener {
    /**
     * The safe cast makes this call do nothing when no binding is present.
     */
    override fun setTitleText(title : String) {
        (binding as GalleryPreviewBinding?)?.titleText?.text = title
    }

    override fun createBinding(inflater: LayoutInflater): ViewBinding {
        val binding = GalleryPreviewBinding.inflate(inflater)
        return binding
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra gives -1, so only a positive theme id is applied. It is set before
        // super.onCreate inflates the views.
        val themeId = intent.getIntExtra(PreviewParams.PARAM_PREVIEW_THEME_ID, -1)
        if (themeId > 0) {
            setTheme(themeId)
        }
        super.onCreate(savedInstanceState)
        // User portrait allows either portrait direction, as the user's rotation setting permits,
        // but never landscape.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        val source = intent.getSerializableExtra(PreviewParams.PARAM_PREVIEW_SOURCE)
        val album = intent.getStringExtra(PreviewParams.PARAM_PREVIEW_ALBUM)
        val galleryId = intent.getStringExtra(PreviewParams.PARAM_PREVIEW_GALLERY_ID)
        // Without a gallery id or a UUID the method returns before the fragment is added and
        // before the title and close button are set up, which leaves an empty screen.
        if (galleryId == null) return

        val uuid = intent.getStringExtra(PreviewParams.PARAM_PREVIEW_UUID)
        if (uuid == null) return

        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val previewFragment = PreviewFragment()
        val args = Bundle()
                .apply {
                    putSerializable(PreviewParams.PARAM_PREVIEW_SOURCE, source)
                    putString(PreviewParams.PARAM_PREVIEW_ALBUM, album)
                    putString(PreviewParams.PARAM_PREVIEW_GALLERY_ID, galleryId)
                    putString(PreviewParams.PARAM_PREVIEW_UUID, uuid)
                }
        previewFragment.arguments = args

        // On recreation the fragment manager restores the earlier PreviewFragment, so a new one is
        // added only on first creation; the transaction is committed either way and is empty in
        // that case.
        if (savedInstanceState == null) transaction.add(R.id.fl_detail, previewFragment, null)
        transaction.commit()
        (binding as GalleryPreviewBinding?)?.apply {
            titleText?.text = TitleHolder.DEFAULT_ALBUM
            closeButton?.setOnClickListener { finish() }

        }
    }

    override fun onStart() {
        super.onStart()
        TitleHolder.listener = this
    }

    override fun onStop() {
        super.onStop()
        // Clearing the listener on stop means TitleHolder no longer refers to this activity once
        // it has left the screen.
        TitleHolder.listener = null
    }

    companion object {
        /**
         * Every argument except galleryId has a TitleHolder default, and the default theme id
         * reaches onCreate, where it is applied only if positive. Any exception while building or
         * launching the intent is swallowed, so a failed launch gives no sign.
         */
        fun startActivity(
                activity: FragmentActivity,
                source: GallerySource = TitleHolder.DEFAULT_SOURCE,
                album: String = TitleHolder.DEFAULT_ALBUM,
                galleryId: String,
                pageUUID: String = TitleHolder.DEFAULT_PAGE_UUID,
                themeId: Int = TitleHolder.DEFAULT_THEME_ID
        ) {
            try {
                val intent = Intent(activity, GalleryPreviewActivity::class.java)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_SOURCE, source)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_ALBUM, album)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_GALLERY_ID, galleryId)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_UUID, pageUUID)
                intent.putExtra(PreviewParams.PARAM_PREVIEW_THEME_ID, themeId)
                activity.startActivity(intent)
            } catch (ex: Exception) {
            }
        }
    }
}
