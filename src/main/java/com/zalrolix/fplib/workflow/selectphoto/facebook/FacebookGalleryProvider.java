package com.zalrolix.fplib.workflow.selectphoto.facebook;

import com.facebook.CallbackManager;

/** The Facebook source of the old select screen: its sign-in result comes back through callbackManager. */
public class FacebookGalleryProvider {
    public final CallbackManager callbackManager = CallbackManager.Factory.create();
}
