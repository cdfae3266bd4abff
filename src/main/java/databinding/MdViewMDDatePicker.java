/*
 * Binds the date picker layout md_view_date_picker, which shows a title, a subtitle and separate
 * month, day and year texts under a LinearLayout root. inflate creates the layout and passes the
 * root to bind, which looks up the five texts by id. It uses the same ids as
 * MdViewMdDatePickerIntl, whose fields list day before month, so the two classes map one set of id
 * names onto two different layouts.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.zalrolix.easytiles.ww.R;

public final class MdViewMDDatePicker implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pickerTitle;

  @NonNull
  public final TextView pickerSubTitle;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvDay;

  @NonNull
  public final TextView tvYear;

  private MdViewMDDatePicker(@NonNull LinearLayout rootView, @NonNull TextView pickerTitle, @NonNull TextView pickerSubTitle, @NonNull TextView tvMonth, @NonNull TextView tvDay, @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.pickerTitle = pickerTitle;
    this.pickerSubTitle = pickerSubTitle;
    this.tvMonth = tvMonth;
    this.tvDay = tvDay;
    this.tvYear = tvYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MdViewMDDatePicker inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MdViewMDDatePicker inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching after inflation keeps bind working on the new root; a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.md_view_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MdViewMDDatePicker bind(@NonNull View rootView) {
    TextView pickerTitle = rootView.findViewById(R.id.picker_title);
    TextView pickerSubTitle = rootView.findViewById(R.id.picker_sub_title);
    // Month is looked up before day here, the reverse of the intl variant; the order only affects
    // the constructor call, since each lookup is by id.
    TextView tvMonth = rootView.findViewById(R.id.tv_month);
    TextView tvDay = rootView.findViewById(R.id.tv_day);
    TextView tvYear = rootView.findViewById(R.id.tv_year);
    return new MdViewMDDatePicker((LinearLayout) rootView, pickerTitle, pickerSubTitle, tvMonth, tvDay, tvYear);
  }
}
