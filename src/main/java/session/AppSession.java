package session;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import org.json.JSONArray;

import java.util.ArrayList;

/** State of the running session that the app and its libraries share; hooks the app may set. */
public final class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    /** Set once the user has finished picking photos in the current picker. */
    public boolean selectPhotoFinished;
    /** The workflow the app runs in, when a host app set one; face results are kept on cart items only then. */
    public Object appFlow;
    public boolean isSelectingPhoto;
    /** The product size chosen when the calendar's picker opened. */
    public Object pendingSelection;
    /** The photo sources the server config names ("Local", "Dropbox"...), in strip order; null for the defaults. */
    public JSONArray sourceNames;
    /** Screen tracking hook; screen events are sent only while it is set. */
    public Object screenListener;
    /** An io.IntentHandler that may take over intents the select screen receives. */
    public Object intentHandler;
    /** An io.IntentInterceptor that sees every picker intent before it is started. */
    public Object intentInterceptor;
    public Object promoListener;
    public com.zalrolix.fp.commonbusiness.livechat.LiveChatDataCallback liveChatHandler;
    public PreMadeData jallatorPreMadeData;
    /** The order the user chose to reorder from, if any. */
    public SavedOrder previousOrder;

    public static class PreMadeData {
        public int metaBooksCount;

        public int getMetaBooksCount() {
            return metaBooksCount;
        }
    }

    public static class SavedOrder {
        public ArrayList<Photo> photos = new ArrayList<>();
    }
}
