package com.alnoro.jallator.info;

import android.text.TextUtils;

import com.alnoro.jallator.tools.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The A/B tests this install takes part in, as the server assigned them (kept under "ab_tests":
 * one model per test name). A test without a model, or with no result, runs its baseline.
 */
public final class FPABTestHelper {

    private FPABTestHelper() {
    }

    /** One test's assignment and the texts and image it brings. */
    public static final class ABTestModel {
        private final JSONObject json;

        ABTestModel(JSONObject json) {
            this.json = json;
        }

        public String getAb_result() {
            return json.optString("ab_result");
        }

        public String getUrl() {
            return json.optString("url");
        }

        public String getButton_agr() {
            return json.optString("button_agr");
        }

        public String getButton_agr_mul() {
            return json.optString("button_agr_mul");
        }

        public String getButton_nth() {
            return json.optString("button_nth");
        }
    }

    /** Keeps the assignments the server sent. */
    public static void saveABTests(JSONObject tests) {
        AppPreferences.instance().putString("ab_tests", tests.toString());
    }

    public static ABTestModel getABTestModel(String testName) {
        try {
            JSONObject test = new JSONObject(AppPreferences.instance().getString("ab_tests", "{}")).optJSONObject(testName);
            return test == null ? null : new ABTestModel(test);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isVariationBaseline(String testName) {
        ABTestModel model = getABTestModel(testName);
        return model == null || TextUtils.isEmpty(model.getAb_result()) || "baseline".equalsIgnoreCase(model.getAb_result());
    }

    public static boolean isMultiTileWorkflowBaseline() {
        return isVariationBaseline("multi_tile_workflow");
    }

    public static boolean isGalleryWallEnable() {
        return !isVariationBaseline("221010_gallery_wall");
    }
}
