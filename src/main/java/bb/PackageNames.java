package bb;

import com.alnoro.jallator.AppContext;

/**
 * The packages of the sister apps that hand carts to each other: the tiles app (PT) and the photo
 * app (FP) whose product screens cache the photos it shares. This build plays both parts.
 */
public final class PackageNames {

    private PackageNames() {
    }

    public static String getPTPackageName() {
        return AppContext.getApplication().getPackageName();
    }

    public static String getFPPackageName() {
        return AppContext.getApplication().getPackageName();
    }
}
