/*
 * Backs a ListView of saved projects, building or reusing one row per ProjectItem. The public mode
 * field picks the row kind: mode 1 shows the rename button and hides the check box, and any other
 * mode does the reverse. Rename starts the rename activity for result with the project's uuid and
 * name, so the host activity receives the result.
 */
package projectlist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.PTMyProjectsRenameActivity;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;
import java.util.List;

import cart.CartManager.ProjectItem;

/** The saved projects, one row each: its name, and a box to tick or its rename button. */
public class ProjectAdapter extends BaseAdapter {
    /** 1: plain rows; 2: rows to tick, all unticked; 3: rows to tick, a tick just changed. */
    public int mode = 1;
    public List<ProjectItem> items = new ArrayList<>();
    private final Activity activity;

    public ProjectAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public ProjectItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given, so every view state below is set on each call to
        // clear the previous project's values.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_myproject, parent, false);
        ProjectItem item = getItem(position);
        ((TextView) row.findViewById(R.id.book_name)).setText(item.name);
        CheckBox check = row.findViewById(R.id.book_check);
        check.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        // The check box mirrors item.selected even while it is hidden.
        check.setChecked(item.selected);
        View rename = row.findViewById(R.id.book_rename);
        rename.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        rename.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, PTMyProjectsRenameActivity.class)
                .putExtra("BookMode", "InProgress").putExtra("BookUID", item.uuid).putExtra("BookName", item.name),
                PTMyProjectsRenameActivity.DEFAULT_REQUEST_CODE));
        return row;
    }
}
