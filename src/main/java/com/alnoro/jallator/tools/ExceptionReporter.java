package com.alnoro.jallator.tools;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

/** Reports errors the app catches; there is no reporting service here, so they go to the log. */
public final class ExceptionReporter {

    private ExceptionReporter() {
    }

    public static void error(String message) {
        Logger.e("ExceptionReporter", message);
    }

    public static void sendExceptionToGA(Exception e) {
        error(String.valueOf(e));
    }
}
