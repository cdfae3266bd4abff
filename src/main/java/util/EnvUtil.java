package util;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.model.AppName;

/** Which of the apps built on the shared code this is. */
public final class EnvUtil {

    private EnvUtil() {
    }

    /** True in the tiles app ("et"). */
    public static boolean isET() {
        return AppContext.getAppName() == AppName.EasyTitle;
    }
}
