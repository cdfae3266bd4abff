/*
 * Runs as a background task that asks the identify service about a single photo and reports the
 * outcome. The photo comes from the task's input data. The call is synchronous, and success is
 * returned only when a body arrives whose "result" flag is true. Any I/O error, empty body or
 * false flag results in failure.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import android.content.Context;

import api.ApiClientHolder;

import com.zalrolix.taskmanager.Tasker;
import com.zalrolix.taskmanager.TaskerParameters;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;

import nj.Data;
import nj.TaskerBase;

public class PhotoPornIdentify extends Tasker {
    public final TaskerParameters parameters;

    public PhotoPornIdentify(Context appContext, TaskerParameters taskerParameters) {
        super(appContext, taskerParameters);
        this.parameters = taskerParameters;
    }

    @Override
    public TaskerBase.Result doWork() {
        CategoryPageId photo = CategoryPageId.toPornIdentifyPhoto(parameters.getInputData());
        PronIdentifyService pronIdentifyService =
                ApiClientHolder.getService(PronIdentifyService.class);
        // Retrofit's execute() blocks the calling thread until the response arrives, so this work
        // has to run off the main thread.
        Call<JSONObject> result = pronIdentifyService.identifyPhotoSync(photo.guid);

        JSONObject response = null;
        try {
            // Retrofit's body() is null for non-2xx responses, so HTTP errors end up in the
            // failure branch just like I/O errors.
            response = result.execute().body();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // optBoolean falls back to false when "result" is missing or not a boolean.
        if (response != null && response.optBoolean("result", false)) {
            Logger.i("PornIdentifyActivity response", response.toString());
            ArrayList photoList = PornPhotoManager.sizeWarningPhotos;
            Data.Builder notificationData = new Data.Builder();
            // The success data carries the full response text and the photo guid for whoever
            // observes the task.
            notificationData.put(response.toString(), "result");
            notificationData.put(photo.guid, "guiID");
            return new TaskerBase.Result.Success(notificationData.build());
        } else {
            if (response != null) {
                Logger.i("PornIdentifyActivity response", response.toString());
                ArrayList photoList = PornPhotoManager.sizeWarningPhotos;
            }
            return TaskerBase.Result.failure();
        }
    }
}
