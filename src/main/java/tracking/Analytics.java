package tracking;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Where analytics events go; there is no analytics server here, so they are logged. */
public final class Analytics {

    public interface EventLogger {
        void log(String name, JSONObject props);
    }

    /** Every named event sent, oldest first. */
    public static final List<String> events = new ArrayList<>();

    public static EventLogger logger = (name, props) -> {
        synchronized (events) {
            events.add(props == null ? name : name + " " + props);
        }
        Logger.d("Analytics", name + (props == null ? "" : " " + props));
    };

    private Analytics() {
    }

    public static void sendAmplitudeEvent(String name) {
        logger.log(name, null);
    }
}
