package com.zalrolix.fplib.workflow.selectphoto.instagram;

import com.alnoro.jallator.tools.AppPreferences;

/** The app's own Instagram source: the sign-in token the gallery's Instagram sign-in hands over. */
public class InstagramGalleryProvider {
    public static void saveToken(String token, boolean notify) {
        AppPreferences.instance().putString("instagram_token", token);
    }
}
