package catalog;

import java.util.HashMap;

/** The badge pictures ("new", "popular") layouts carry, by template number. */
public final class TemplateBadges {
    public static final HashMap<String, String> badgeUrls = new HashMap<>();

    private TemplateBadges() {
    }

    public static String getTemplateBadgesUrl(String templateId) {
        return badgeUrls.get(templateId);
    }
}
