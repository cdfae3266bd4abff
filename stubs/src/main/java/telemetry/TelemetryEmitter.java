package telemetry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import events.TelemetryEvent;

/** Stand-in for MSAL common's telemetry (com.microsoft.identity:common, not served): no server here, events are kept locally. */
public final class TelemetryEmitter {

    public static final List<TelemetryEvent> EMITTED = new CopyOnWriteArrayList<>();

    private TelemetryEmitter() {
    }

    public static void emit(TelemetryEvent event) {
        EMITTED.add(event);
    }
}
