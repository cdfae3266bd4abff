/*
 * Reacts to the photo permission request made by the projects screen: a full or partial grant
 * refreshes the app's photo library, while a denial does nothing.
 */
package com.alnoro.jallator.workflow.pages.account;

import com.alnoro.jallator.PurpleRainApp;

import permission.PermissionHelper;

public final class PhotoPermissionCallback implements PermissionHelper.Callback {
    @Override
    public void onGranted() {
        PurpleRainApp app = PurpleRainApp.getLastInstance();
        PurpleRainApp.refreshPhotoLibrary();
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onPartiallyGranted() {
        PurpleRainApp app = PurpleRainApp.getLastInstance();
        PurpleRainApp.refreshPhotoLibrary();
    }
}
