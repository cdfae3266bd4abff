package io;

import android.app.Activity;
import android.content.Intent;

/** May take over an intent a screen receives; true when it did. */
public interface IntentHandler {
    boolean handleIntent(Activity activity, Intent intent);
}
