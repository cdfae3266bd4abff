package lb;

import com.alnoro.jallator.AppContext;

/** The app's drawables by name. */
public final class ImageCatalog {
    private static final ImageCatalog INSTANCE = new ImageCatalog();

    public static ImageCatalog getInstance() {
        return INSTANCE;
    }

    /** The drawable of that name; 0 when there is none. */
    public int find(String name) {
        if (name == null) return 0;
        return AppContext.getResource().getIdentifier(name, "drawable", AppContext.getApplication().getPackageName());
    }
}
