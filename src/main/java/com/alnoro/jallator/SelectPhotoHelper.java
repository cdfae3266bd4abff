package com.alnoro.jallator;

import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoMode;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;

/** The tile workflow's side of the photo picker: its titles and its page hand-over. */
public final class SelectPhotoHelper {

    private SelectPhotoHelper() {
    }

    /** "Select a photo" when one is taken, "Select photos" before any pick, then the count picked. */
    public static String getSelectPhotoTitle(SelectPhotoMode mode, int count) {
        if (mode == SelectPhotoMode.MODE_SINGLECHOICE || mode == SelectPhotoMode.MODE_SINGLECHOICE_NODUPLICATE) {
            return AppContext.getString(R.string.TXT_SELECT_A_PHOTO);
        }
        if (count <= 0) {
            return AppContext.getString(R.string.TXT_SELECT_PHOTOS);
        }
        return AppContext.getResource().getQuantityString(R.plurals.fplib_selected_photo_count, count, count);
    }

    /** The picker's main page is up; the tile workflow has nothing to prefill on it. */
    public static void ProcessingNextOperation(SelectPhotoMainFragment fragment) {
        Logger.d("SelectPhotoHelper", "select photo page ready, add pages: " + fragment.isSelectPhotoAddPagesMode());
    }
}
