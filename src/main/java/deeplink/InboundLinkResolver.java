package deeplink;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/** The page an App Link asks for: the "target_url" of its al_applink_data. */
public final class InboundLinkResolver {

    private InboundLinkResolver() {
    }

    public static Uri getTargetUrlFromInboundIntent(Bundle appLinkData) {
        String target = appLinkData == null ? null : appLinkData.getString("target_url");
        return TextUtils.isEmpty(target) ? null : Uri.parse(target);
    }
}
