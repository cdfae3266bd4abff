package com.zalrolix.tutoriallib.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's tutorial overlay, one list of hints per kind of screen (tablet, tall phone, other). A
 * hint is a picture placed at a point (absolute), at an edge of the screen (fixed) or below another
 * hint (relative), in dp.
 */
public class TutorialConfig {
    private List<TutorialItem> normal = new ArrayList<>();
    private List<TutorialItem> s8 = new ArrayList<>();
    private List<TutorialItem> ipad = new ArrayList<>();

    public List<TutorialItem> getNormal() {
        return normal;
    }

    public List<TutorialItem> getS8() {
        return s8;
    }

    public List<TutorialItem> getIpad() {
        return ipad;
    }

    public static class TutorialItem {
        public String id;
        private String type;
        @SerializedName("res_id")
        private String resId;
        @SerializedName("relative_view_id")
        private String relativeViewId;
        public String gravity;
        public int x;
        public int y;
        public int width;
        public int height;

        public String getType() {
            return type;
        }

        public String getResId() {
            return resId;
        }

        public String getRelativeViewId() {
            return relativeViewId;
        }
    }
}
