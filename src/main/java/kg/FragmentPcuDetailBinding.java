/*
 * Holds the views of layout md_fragment_pcu_detail, whose root is a ScrollView: a ViewPager2, a
 * PcuPageIndicator, several layouts and text views, an ImageView and three buttons. bind finds
 * each one by id once and keeps it as a public final field; inflate creates the layout, adds it to
 * a parent when asked, and calls bind. Nothing here wires the views to each other, so the pager
 * and the indicator, for instance, are linked by whatever uses the binding.
 */
package kg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class FragmentPcuDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 vp;

  @NonNull
  public final com.zalrolix.views.PcuPageIndicator indicator;

  @NonNull
  public final android.widget.LinearLayout layoutSelected;

  @NonNull
  public final android.widget.TextView tvName;

  @NonNull
  public final android.widget.TextView tvPrice;

  @NonNull
  public final android.widget.ImageView ivExpand;

  @NonNull
  public final android.widget.LinearLayout layoutInfo;

  @NonNull
  public final android.widget.TextView tvDescription;

  @NonNull
  public final android.widget.LinearLayout llCategories;

  @NonNull
  public final android.widget.TextView tvSelectionPrice;

  @NonNull
  public final android.widget.Button btnAddPhoto;

  @NonNull
  public final android.widget.Button btnAddToCart;

  @NonNull
  public final android.widget.Button btnBuyNow;

  /**
   * Takes every view as bind found it, in field order; it is private, so instances come only from
   * bind.
   */
  private FragmentPcuDetailBinding(@NonNull ScrollView rootView, @NonNull androidx.viewpager2.widget.ViewPager2 vp, @NonNull com.zalrolix.views.PcuPageIndicator indicator, @NonNull android.widget.LinearLayout layoutSelected, @NonNull android.widget.TextView tvName, @NonNull android.widget.TextView tvPrice, @NonNull android.widget.ImageView ivExpand, @NonNull android.widget.LinearLayout layoutInfo, @NonNull android.widget.TextView tvDescription, @NonNull android.widget.LinearLayout llCategories, @NonNull android.widget.TextView tvSelectionPrice, @NonNull android.widget.Button btnAddPhoto, @NonNull android.widget.Button btnAddToCart, @NonNull android.widget.Button btnBuyNow) {
    this.rootView = rootView;
    this.vp = vp;
    this.indicator = indicator;
    this.layoutSelected = layoutSelected;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
    this.ivExpand = ivExpand;
    this.layoutInfo = layoutInfo;
    this.tvDescription = tvDescription;
    this.llCategories = llCategories;
    this.tvSelectionPrice = tvSelectionPrice;
    this.btnAddPhoto = btnAddPhoto;
    this.btnAddToCart = btnAddToCart;
    this.btnBuyNow = btnBuyNow;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPcuDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached instance; the caller adds getRoot() to the view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPcuDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the ScrollView root itself, with layout params
    // the inflater built from parent; when asked, it is then added to parent with those params.
    View root = inflater.inflate(R.layout.md_fragment_pcu_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPcuDetailBinding bind(@NonNull View rootView) {
    // Each id is searched for in the whole subtree under rootView, so a view nested deep in the
    // scroll content is still found.
    androidx.viewpager2.widget.ViewPager2 vp = rootView.findViewById(R.id.vp);
    com.zalrolix.views.PcuPageIndicator indicator = rootView.findViewById(R.id.indicator);
    android.widget.LinearLayout layoutSelected = rootView.findViewById(R.id.layout_selected);
    android.widget.TextView tvName = rootView.findViewById(R.id.tv_name);
    android.widget.TextView tvPrice = rootView.findViewById(R.id.tv_price);
    android.widget.ImageView ivExpand = rootView.findViewById(R.id.iv_expand);
    android.widget.LinearLayout layoutInfo = rootView.findViewById(R.id.layout_info);
    android.widget.TextView tvDescription = rootView.findViewById(R.id.tv_description);
    android.widget.LinearLayout llCategories = rootView.findViewById(R.id.ll_categories);
    android.widget.TextView tvSelectionPrice = rootView.findViewById(R.id.tv_selection_price);
    android.widget.Button btnAddPhoto = rootView.findViewById(R.id.btn_add_photo);
    android.widget.Button btnAddToCart = rootView.findViewById(R.id.btn_add_to_cart);
    android.widget.Button btnBuyNow = rootView.findViewById(R.id.btn_buy_now);
    // The ScrollView cast throws ClassCastException when bind is given a root of another type.
    return new FragmentPcuDetailBinding((ScrollView) rootView, vp, indicator, layoutSelected, tvName, tvPrice, ivExpand, layoutInfo, tvDescription, llCategories, tvSelectionPrice, btnAddPhoto, btnAddToCart, btnBuyNow);
  }
}
