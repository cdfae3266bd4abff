/*
 * Gives the base select-photo activity its default factories, one for the galleries fragment and
 * one for the photo selection view.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;

/** The app's select-photo screen: the gallery with the device's photos. */
public class SelectPhotoActivity extends BaseSelectPhotoActivity {
    @Override
    public BaseGallerysFragment.Factory getGallerysFragmentFactory() {
        return BaseGallerysFragment.getFACTORY();
    }

    @Override
    public BaseSelectPhotoView.Factory getSelectPhotoViewFactory() {
        return BaseSelectPhotoView.FACTORY;
    }
}
