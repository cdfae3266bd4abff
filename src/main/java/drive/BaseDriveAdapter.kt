package drive

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import model.GalleryBean

/** The file list of a cloud drive, folders and photos; rows redraw their own selection state. */
abstract class BaseDriveAdapter<T : GalleryBean>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId), LoadMoreModule {
    abstract fun refreshSelectState(holder: BaseViewHolder, item: T)
}
