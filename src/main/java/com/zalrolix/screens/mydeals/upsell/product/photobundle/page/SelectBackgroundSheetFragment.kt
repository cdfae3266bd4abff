/*
 * Shows a non-cancelable bottom sheet that lets the user pick a background from the list held by
 * the BackgroundManager singleton, shown in a horizontal list that scrolls as a loop. The adapter
 * reads the shared background entries and draws each one as a solid color or a loaded thumbnail,
 * marking the entry whose selected flag is set. Confirming moves the selection from
 * currentBackground to pendingBackground on that same singleton and then calls
 * colorSelectedCallBack. Every close goes through dismiss(), which also tells EditSessionManager
 * that the dialog has gone.
 */
package com.zalrolix.screens.mydeals.upsell.product.photobundle.page

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.common.image.ImageCacheManager
import com.zalrolix.session.EditSessionManager
import com.zalrolix.mydeaslib.R
import com.zalrolix.mydeaslib.databinding.ItemCustomBackgroundBinding
import com.zalrolix.mydeaslib.databinding.FragmentSelectBackgroundBinding
import com.zalrolix.screens.mydeals.MDPhotoEditHelper
import com.zalrolix.screens.mydeals.upsell.MDUpsellManager
import com.zalrolix.screens.mydeals.upsell.UpsellBackgroundData
import com.zalrolix.screens.mydeals.upsell.product.photobundle.BackgroundManager
import com.zalrolix.views.ImageTouchView
import java.util.Locale

class SelectBackgroundSheetFragment : BottomSheetDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance() : SelectBackgroundSheetFragment {
            return SelectBackgroundSheetFragment().apply {
                // With cancel turned off, back press and outside touches do not close the sheet,
                // so the two buttons are the only way out and both go through the dismiss override
                // below.
                isCancelable = false
            }
        }
    }

    interface ColorSelectedListener {
        fun colorSelected()
    }

    /**
     * Must be assigned before the confirm button is pressed while a pending background exists, or
     * reading this lateinit property throws.
     */
    lateinit var colorSelectedCallBack : ColorSelectedListener
    private lateinit var binding: FragmentSelectBackgroundBinding

    override fun getTheme(): Int {
        return R.style.SelectBackgroundSheetStyle
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must exist before setupViews and bindColorList run, because both reach views
        // through it.
        binding = FragmentSelectBackgroundBinding.inflate(inflater)

        setupViews()
        bindColorList()

        return binding.root
    }

    private fun setupViews() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        binding.colorRecyclerView.layoutManager = layoutManager

        binding.confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bgManager = BackgroundManager.getInstance()
                // With no pending choice, confirm acts like cancel: nothing changes and the
                // callback is not called.
                if (bgManager.pendingBackground!=null){
                    // The old background's flag is cleared before the new one is set, so that one
                    // entry stays marked selected in the shared list that the adapter draws from.
                    bgManager.currentBackground.selected = false
                    bgManager.pendingBackground.selected = true
                    bgManager.currentBackground = bgManager.pendingBackground
                    // The callback runs only after currentBackground has been replaced, so a
                    // listener that reads the manager sees the new choice.
                    colorSelectedCallBack.colorSelected()
                }

                dismiss()
            }
        })

        binding.cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

    }

    fun bindColorList() {
        val backgroundInfoList = BackgroundManager.getInstance().backgroundInfoList
        // The adapter keeps a reference to the manager's list, so flag changes made through the
        // manager appear the next time rows are bound.
        binding.colorRecyclerView.adapter = BackgroundColorAdapter(backgroundInfoList)

        binding.colorRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after each dismissal through this method, both from confirm and from cancel.
        EditSessionManager.getInstance().notifyDialogDismissed()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class BackgroundColorAdapter(val items : List<UpsellBackgroundData.BackgroundData.BackgroundInfo>) : RecyclerView.Adapter<BackgroundColorAdapter.ColorViewHolder>() {
        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            return onBindItemViewHolder(holder,position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            return onCreateItemViewHolder(parent,viewType)
        }
        fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val itemBinding = ItemCustomBackgroundBinding.inflate(LayoutInflater.from(context), parent, false)
            return ColorViewHolder(itemBinding)
        }
        fun onBindItemViewHolder(holder: ColorViewHolder, position: Int) {
            // Positions run far past the list length, so they wrap with modulo; with 4 items,
            // position 9 shows item 1.
            val backgroundInfo = items.get(position % items.size)

            // Thumbnails ignore touch and leave touch events to the parent, so the list can still
            // scroll and the row click listener still fires.
            holder.binding.viewColor.setTouchEnabled(false)
            holder.binding.viewColor.setParentForceInterceptTouchEvent(true)

            // Holders are recycled, so state left from the previous item is cleared before the new
            // one is drawn.
            holder.binding.viewColor.resetState()
            if (!TextUtils.isEmpty(backgroundInfo.color)) {
                holder.binding.tvOriginal.visibility = (View.INVISIBLE)
                // Color.parseColor throws IllegalArgumentException if the string is not a color it
                // recognizes.
                val drawable = ColorDrawable(Color.parseColor(backgroundInfo.color))
                holder.binding.viewColor.background = (drawable)
            } else {
                // With no color and no image URL, the thumbnail is loaded through
                // ColorImageLoadCallback and the tvOriginal label is shown. When an image URL
                // exists, the thumbnail is loaded without a callback and the label is hidden.
                if (TextUtils.isEmpty(backgroundInfo.imageUrl)) {
                    ImageCacheManager.getInstance().loadImage(backgroundInfo.thumbnailUrl,
                            holder.binding.viewColor,
                            ColorImageLoadCallback(holder,this,position)
                        )

                    holder.binding.tvOriginal.visibility = View.VISIBLE
                } else {

                    ImageCacheManager.getInstance().loadImage(backgroundInfo.thumbnailUrl,
                            holder.binding.viewColor
                        )
                    holder.binding.tvOriginal.visibility = View.INVISIBLE
                }
            }
            // Both branches set the visibility, so a recycled holder never keeps the highlight
            // from its earlier item.
            if (backgroundInfo.selected) {
                holder.binding.viewSelectBg.visibility = View.VISIBLE
            } else {
                holder.binding.viewSelectBg.visibility = View.INVISIBLE
            }
            holder.itemView.setOnClickListener(ColorItemClickListener(backgroundInfo, this, position))
        }


        /*这样写是，滑动循环.*/
        override fun getItemCount(): Int {
            // This gives 500 copies of the list. For example, 6 items give 3000 positions. An
            // empty list gives 0 rows, so the modulo in onBindItemViewHolder is never reached.
            return items.size * 500
        }

        inner class ColorViewHolder(itemBinding: ItemCustomBackgroundBinding) : RecyclerView.ViewHolder(itemBinding.root) {
            val binding : ItemCustomBackgroundBinding = itemBinding
        }

        /**
         * Shows the bitmap and then builds a BackgroundPhotoEdit sized to the bitmap and to the
         * view. The size key is the view's pixel size, such as "300x200". The helper's transform,
         * mask and filter are set up in that order before it is handed to the view.
         */
        fun applyBitmapToPhotoView(mPhotoView: ImageTouchView, loadedImage: Bitmap) {
            mPhotoView.setImageBitmap(loadedImage)
            val editHelper = BackgroundPhotoEdit()
            editHelper.setImageSize(MDPhotoEditHelper.ImageSize(loadedImage.width,loadedImage.height))
            editHelper.setProductConfig(MDUpsellManager.getInstance().productConfig)
            editHelper.setCropRect(RectF(0f, 0f, 0f, 0f))
            editHelper.setViewSize(SizeF(mPhotoView.width.toFloat(), mPhotoView.height.toFloat()))
            editHelper.setDisplaySize(SizeF(mPhotoView.width.toFloat(), mPhotoView.height.toFloat()))
            val ratioStr = String.format(Locale.US, "%dx%d", mPhotoView.width, mPhotoView.height)
            editHelper.setSizeKey(ratioStr)
            editHelper.initTransform()
            editHelper.updateMask()
            editHelper.updateFilter()
            mPhotoView.setInitialMaskHelper_AlwaysApplyFilter(editHelper)
        }
    }


}
