package photo

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import model.GalleryBean

/** A photo list whose rows come from item providers; rows redraw their own selection state. */
abstract class BasePhotoProviderMultiAdapter<T : GalleryBean> : BaseProviderMultiAdapter<T>(), LoadMoreModule {
    abstract fun refreshSelectState(holder: BaseViewHolder, item: T)
}
