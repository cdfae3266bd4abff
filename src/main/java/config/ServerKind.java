package config;

/** Which server the app talks to. */
public enum ServerKind {
    LIVE, STAGE, PRE, CUSTOM;

    /** The kind with this name (any case); LIVE for an unknown name. */
    public static ServerKind getServerKind(String name) {
        for (ServerKind kind : values()) {
            if (kind.name().equalsIgnoreCase(name)) {
                return kind;
            }
        }
        return LIVE;
    }
}
