package config;

/** Build-time settings of the app. */
public final class AppConfig {

    /** The tile style a new project starts with. */
    public static final String defaultStyleCode = "pt_8x8";

    private AppConfig() {
    }
}
