package com.zalrolix.fp.commonbusiness.pornidentify;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oj.TaskManager;

/**
 * The photos of an order that the facility's rules put in question: those sent for the content
 * check (each checked by a task keyed by its guid) and those over the size limit.
 */
public final class PornPhotoManager {
    public static final ArrayList<CategoryPageId> pornIdentifyPhotoList = new ArrayList<>();
    public static final ArrayList<CategoryPageId> sizeWarningPhotos = new ArrayList<>();

    private PornPhotoManager() {
    }

    /** Sends the photo for the content check. */
    public static void identify(Context context, CategoryPageId photo) {
        pornIdentifyPhotoList.add(photo);
        TaskManager.getInstance(context).enqueue(PhotoPornIdentify.class, photo.toData(), Collections.singleton("porn_identify"), null, photo.guid);
    }

    /** What the review screen hands back: the guids of the photos checked and whether the size row was. */
    public static Intent toResult(List<CategoryPageId> selected, boolean sizeChecked) {
        ArrayList<String> guids = new ArrayList<>();
        for (CategoryPageId photo : selected) guids.add(photo.guid);
        return new Intent().putStringArrayListExtra("selected_guids", guids).putExtra("size_checked", sizeChecked);
    }
}
