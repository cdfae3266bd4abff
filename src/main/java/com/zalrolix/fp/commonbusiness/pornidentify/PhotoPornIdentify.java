package com.zalrolix.fp.commonbusiness.pornidentify;

import android.content.Context;

import apiclient.ApiClientHolder;

import com.zalrolix.taskmanager.Tasker;
import com.zalrolix.taskmanager.TaskerParameters;

import common.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import pornphoto.CategoryPageId;
import pornphoto.PornPhotoManager;

import retrofit2.Call;

import taskcore.TaskData;
import taskcore.TaskWork;

/**
 * Background task that asks the service to identify one photo by its guid. It succeeds only when
 * the response's "result" is true.
 */
public class PhotoPornIdentify extends Tasker {
    public final TaskerParameters parameters;

    public PhotoPornIdentify(Context appContext, TaskerParameters taskerParameters) {
        super(appContext, taskerParameters);
        this.parameters = taskerParameters;
    }

    @Override
    public TaskWork.TaskerResult doWork() {
        CategoryPageId photo = CategoryPageId.toPornIdentifyPhoto(parameters.inputData);
        PronIdentifyService pronIdentifyService =
                ApiClientHolder.getService(
                        ApiClientHolder.ApiType.NewAPI, PronIdentifyService.class);
        // The call is executed synchronously below, which blocks the thread running doWork.
        Call<JSONObject> result = pronIdentifyService.identifyPhotoSync(photo.guid);

        JSONObject response = null;
        try {
            // An IOException, or a response with no body, leaves response null and ends in
            // failure.
            response = result.execute().body();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // A missing "result" field counts as false.
        if (response != null && response.optBoolean("result", false)) {
            Logger.i("PornIdentifyActivity response", response.toString());
            ArrayList photoList = PornPhotoManager.sizeWarningPhotos;
            TaskData.Builder notificationData = new TaskData.Builder();
            // Output holds the full response text and the photo guid, labelled "result" and
            // "guiID".
            notificationData.putString(response.toString(), "result");
            notificationData.putString(photo.guid, "guiID");
            return TaskWork.TaskerResult.success(notificationData.build());
        } else {
            if (response != null) {
                Logger.i("PornIdentifyActivity response", response.toString());
                ArrayList photoList = PornPhotoManager.sizeWarningPhotos;
            }
            return TaskWork.TaskerResult.failure();
        }
    }
}
