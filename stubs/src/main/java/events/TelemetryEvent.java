package events;

import java.util.LinkedHashMap;

/** Stand-in for MSAL common's telemetry event (com.microsoft.identity:common, not served): named values. */
public class TelemetryEvent extends LinkedHashMap<String, String> {
}
