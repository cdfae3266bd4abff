/*
 * Provides a gallery fragment for the photo selection flow that hands most of its queries to an
 * attached BaseSelectPhotoView. When no view is attached, those queries fall back to fixed
 * defaults. A local broadcast receiver is tied to the view lifecycle: it is registered in
 * onViewCreated and unregistered in onDestroyView. SelectPhotoV2's enter flag is set in onCreate
 * and cleared in onDestroy. An optional live chat menu item, enabled by a fragment argument, opens
 * a help bottom sheet.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalrolix.fp.commonbusiness.livechat.HelpBottomSheetDialogFragment
import com.alnoro.wrenda.commonlibrary.model.LiveChatParams
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.gallerylib.fragment.GallerysFragment
import com.zalrolix.easytiles.ww.R

import session.AppSession

open class BaseGallerysFragment : GallerysFragment() {

    companion object {
        @JvmStatic
        val FACTORY: Factory = object : Factory(){
            override fun createGallerysFragment(createLiveChatMenu: Boolean): BaseGallerysFragment {
                return BaseGallerysFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("createLiveChatMenu", createLiveChatMenu)
                    }
                }
            }
        }
    }

    /**
     * Every delegating getter below returns a fallback while this is null: select photo mode, 0,
     * or false.
     */
    var selectPhotoView: BaseSelectPhotoView? = null
    
    open fun onNextPressedDefault(){}
    open fun onNextPressed(){}

    fun getGallerySelectListener() = selectPhotoView?.getGallerySelectListener()

    fun getPickerMode() = selectPhotoView?.getPickerMode() ?: SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO

    fun getSelectPhotosCount() = selectPhotoView?.getSelectPhotosCount() ?: 0

    fun isCreateNewBook() = selectPhotoView?.isCreateNewBook() ?: false

    fun isSelectPhotoAddPagesMode() = selectPhotoView?.isSelectPhotoAddPagesMode() ?: false

    fun isSingleSelectMode() = selectPhotoView?.isSingleSelectMode() ?: false

    // Resets the selected photos once the view lifecycle is available after a cart update.
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                selectPhotoView?.resetSelectedPhotos()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call is needed for onCreateOptionsMenu to be invoked, so the live chat item can be
        // added.
        setHasOptionsMenu(true)
        SelectPhotoV2.setEnterBLifecycle(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The matching unregister is in onDestroyView, so each view instance registers exactly
        // once.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            receiver,
            IntentFilter("cart_date_updated")
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 10001 is the id given to the live chat item in onCreateOptionsMenu. The click is
        // consumed even when no live chat handler exists and nothing is shown.
        if (item.itemId == 10001) {
            if (AppSession.getInstance().liveChatHandler != null) {
                val fm: FragmentManager? = childFragmentManager
                val params = LiveChatParams("SelectPhotoActivity", null, true)
                if (fm != null) {
                    val fragment = HelpBottomSheetDialogFragment()
                    fragment.arguments = Bundle().apply {
                        putString("screen_name", params.screenName)
                    }
                    fragment.show(fm, "tag")
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        SelectPhotoV2.setEnterBLifecycle(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item is added only when the arguments hold true for this key. Missing arguments
        // leave the menu unchanged.
        if (arguments?.getBoolean("createLiveChatMenu") == true) {
            menu.add(Menu.NONE, 10001, Menu.CATEGORY_CONTAINER, null)
                .setIcon(R.drawable.ic_help_livechat)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }

    fun enterMultiTilesWorkflow(): Boolean {
        return getGallerySelectListener()?.enterMultiTilesWorkflow() == true
    }

    /**
     * Page state is saved only when the superclass did not handle the back press, meaning the
     * fragment is about to be left.
     */
    override fun onBackPressed(): Boolean {
        val isBack = super.onBackPressed()
        if (!isBack) {
            selectPhotoView?.savePageState()
        }
        return isBack
    }

    /**
     * Lets subclasses or callers supply a different BaseGallerysFragment subtype in place of
     * FACTORY.
     */
    abstract class Factory {
        abstract fun createGallerysFragment(createLiveChatMenu: Boolean): BaseGallerysFragment
    }
}
