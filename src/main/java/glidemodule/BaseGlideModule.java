package glidemodule;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module base: options come through applyOptions(GlideBuilder); no manifest modules. */
public abstract class BaseGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        applyOptions(builder);
    }

    public abstract void applyOptions(GlideBuilder builder);

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
