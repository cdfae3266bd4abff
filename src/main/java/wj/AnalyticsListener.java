package wj;

/** Hears the app's analytics events. */
public interface AnalyticsListener {
    void onEvent(Object event);
}
