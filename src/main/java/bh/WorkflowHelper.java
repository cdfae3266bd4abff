package bh;

import com.alnoro.jallator.tools.AppPreferences;

/** Names the tiles workflow the user is in, for analytics. */
public final class WorkflowHelper {
    private WorkflowHelper() {
    }

    public static String getWorkflow() {
        return AppPreferences.instance().getBoolean("enter_multi_workflow", false) ? "Multi" : "Single";
    }
}
