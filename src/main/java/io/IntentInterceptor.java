package io;

import android.content.Intent;

/** May change a picker intent before it is started. */
public interface IntentInterceptor {
    void onCreateIntent(Intent intent);
}
