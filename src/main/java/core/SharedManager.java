package core;

import android.content.Context;

/** Holds the context of the most recently created screen part. */
public final class SharedManager {

    private static final SharedManager INSTANCE = new SharedManager();
    private Context context;

    public static SharedManager sharedManager() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
