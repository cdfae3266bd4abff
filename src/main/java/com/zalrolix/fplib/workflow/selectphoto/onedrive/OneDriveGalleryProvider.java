package com.zalrolix.fplib.workflow.selectphoto.onedrive;

import com.alnoro.jallator.tools.AppPreferences;

/** The app's own OneDrive source: whether the gallery's OneDrive sign-in left it connected. */
public class OneDriveGalleryProvider {
    public static void saveInfo(boolean connected, boolean notify) {
        AppPreferences.instance().putBoolean("onedrive_connected", connected);
    }
}
