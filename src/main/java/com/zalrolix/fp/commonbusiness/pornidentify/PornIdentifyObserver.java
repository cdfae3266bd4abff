/*
 * Watches the live list of content check tasks and acts once, when every photo in PornPhotoManager
 * has a task that has ended. It then stops watching and rebuilds the activity's photo list from
 * the flagged photos. With nothing flagged and no size warnings, the activity handles the empty
 * case. Otherwise the flagged photos are shown in its list.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import nj.TaskInfo;

/**
 * Waits until every content check has ended, then lists the photos the server flagged; with none
 * flagged and none too large the screen closes.
 */
public class PornIdentifyObserver implements Observer<List<TaskInfo>> {
    private final PornIdentifyActivity activity;
    private final LiveData<List<TaskInfo>> tasks;

    public PornIdentifyObserver(PornIdentifyActivity activity, LiveData<List<TaskInfo>> tasks) {
        this.activity = activity;
        this.tasks = tasks;
    }

    @Override
    public void onChanged(List<TaskInfo> infos) {
        // For example, with 3 photos sent and only 2 tasks reported so far, it keeps waiting.
        if (infos.size() < PornPhotoManager.pornIdentifyPhotoList.size()) return;
        for (TaskInfo info : infos) {
            // Any task whose state is still below SUCCEEDED keeps it waiting.
            if (info.getState() < TaskInfo.SUCCEEDED) return;
        }
        // Removing the observer first means the list is built only once.
        tasks.removeObserver(this);
        if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
        activity.photoList.clear();
        for (CategoryPageId photo : PornPhotoManager.pornIdentifyPhotoList) {
            for (TaskInfo info : infos) {
                // Tasks are matched to photos by id, since each task is enqueued under its photo's
                // guid.
                if (info.getId().equals(photo.guid) && info.getState() == TaskInfo.SUCCEEDED && flagged(info)) {
                    activity.photoList.add(photo);
                }
            }
        }
        if (activity.photoList.isEmpty() && PornPhotoManager.sizeWarningPhotos.isEmpty()) {
            activity.handleEmptyList();
        } else {
            activity.recyclerView.setAdapter(activity.new PornIdentifyAdapter(activity.photoList));
        }
    }

    private static boolean flagged(TaskInfo info) {
        try {
            // Missing output or a malformed result counts as not flagged.
            return new JSONObject(info.getOutput().getString("result")).optBoolean("porn");
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
