/*
 * Static helpers that name the photo picker's screen events and pass them to Analytics.logger,
 * with optional Source and Workflow properties.
 */
package analytics;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Screen events of the photo picker, recorded through the app's analytics log. */
public final class AmplitudeTracker {
    private AmplitudeTracker() {
    }

    public static void photoSelectionScreenDisplayed(String source, String workflow) {
        log("PhotoSelection.Screen.Displayed", source, workflow);
    }

    public static void photoSelectionScreenHidden(String workflow) {
        log("PhotoSelection.Screen.Hidden", null, workflow);
    }

    public static void photoSelectionScreenHomeButtonTapped(String workflow) {
        log("PhotoSelection.HomeButton.Tapped", null, workflow);
    }

    public static void smsOverlayDisplayed(String source) {
        log("SMSOptIn.Overlay.Displayed", source, null);
    }

    public static void prisonRestrictionsScreenDisplayed() {
        log("PrisonRestrictions.Screen.Displayed", null, null);
    }

    /**
     * A null source or workflow is simply left out, because JSONObject.put with a null value
     * removes the key. If building the properties throws, the event is still logged, with no
     * properties.
     */
    private static void log(String event, String source, String workflow) {
        try {
            Analytics.logger.log(event, new JSONObject().put("Source", source).put("Workflow", workflow));
        } catch (JSONException e) {
            Analytics.logger.log(event, null);
        }
    }

    /**
     * Passes the caller's own event name, and any properties, to the logger unchanged.
     */
    public static void sendAmplitudeEvent(String event) {
        Analytics.logger.log(event, null);
    }

    public static void sendAmplitudeEvent(String event, JSONObject properties) {
        Analytics.logger.log(event, properties);
    }
}
