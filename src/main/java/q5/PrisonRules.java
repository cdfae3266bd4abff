package q5;

import com.alnoro.jallator.tools.AppPreferences;

/** Whether the user has been shown the rules for sending to a prison. */
public final class PrisonRules {

    private static final String KEY = "prison_rule_showed";

    private PrisonRules() {
    }

    public static boolean isPrisonRuleShowed() {
        return AppPreferences.instance().getBoolean(KEY, false);
    }

    public static void setPrisonRuleShowed() {
        AppPreferences.instance().setFlag(KEY);
    }
}
