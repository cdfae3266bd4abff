package z8;

import lf.PageStateStore;
import model.SourceAnalytics;

/** The photo source in front, as analytics name it. */
public final class SourceResolver {
    private SourceResolver() {
    }

    public static String getSource() {
        return SourceAnalytics.eventPropertyValue(PageStateStore.INSTANCE.getCurrentSource());
    }
}
