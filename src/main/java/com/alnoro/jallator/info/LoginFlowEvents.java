package com.alnoro.jallator.info;

import android.app.Activity;

import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Events of the sign-in asked for inside the workflow, recorded in the local analytics log. */
public final class LoginFlowEvents {

    private LoginFlowEvents() {
    }

    public static void LaunchLoginViewWithinFlowEvent(Activity activity, Source source) {
        try {
            Analytics.logger.log("Login.View.LaunchedWithinFlow", new JSONObject().put("Source", source.name())
                    .put("Screen", activity.getClass().getSimpleName()));
        } catch (JSONException e) {
            Analytics.logger.log("Login.View.LaunchedWithinFlow", null);
        }
    }
}
