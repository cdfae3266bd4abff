package config;

import android.content.Context;

import org.json.JSONObject;

/** The calendar home's settings as the server last sent them. */
public class HomeConfig {
    public final JSONObject json;

    public HomeConfig(JSONObject json) {
        this.json = json;
    }

    /** The settings of json, or the old ones when nothing new came. */
    public static Object refresh(HomeConfig old, JSONObject json, Context context) {
        return json == null ? old : new HomeConfig(json);
    }
}
