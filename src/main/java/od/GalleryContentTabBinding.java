/*
 * Binds the gallery content tab layout, a FrameLayout holding a BlurView, a RecyclerView and a
 * ViewPager2, to typed fields. Both inflate overloads end in bind, which looks the three children
 * up in order and stops at the first absent one; control then falls out of the labelled block to
 * the throw, which names that id's resource.
 */
package od;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.gallerylib.widget.BlurView;

public final class GalleryContentTabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final RecyclerView rvGalleryTab;

  @NonNull
  public final ViewPager2 viewPager;

  private GalleryContentTabBinding(@NonNull FrameLayout rootView, @NonNull BlurView blurView, @NonNull RecyclerView rvGalleryTab, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.rvGalleryTab = rvGalleryTab;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryContentTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleryContentTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.g_fragment_gallery_content_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryContentTabBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor call, so a binding is built only when every
    // lookup found its view.
    missingId: {
      id = R.id.blur_view;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.rv_gallery_tab;
      RecyclerView rvGalleryTab = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryTab == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout; another root type fails this cast with
      // ClassCastException.
      return new GalleryContentTabBinding((FrameLayout) rootView, blurView, rvGalleryTab, viewPager);
    }
    // getResourceName gives the full package:type/entry name of the first absent id, which the
    // message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
