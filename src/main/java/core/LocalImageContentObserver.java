package core;

import android.database.ContentObserver;
import android.os.Handler;

/** Tells the handler (message 1) when the device's photos change. */
public class LocalImageContentObserver extends ContentObserver {
    private final Handler handler;

    public LocalImageContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.sendEmptyMessage(1);
    }
}
