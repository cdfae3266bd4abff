package com.zalrolix.calendar.workflow.pages.changelayout;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Change layout: the layouts of the design that are of the page's kind (its template's category);
 * picking one lays the page out with it, saves the calendar and answers RESULT_OK with the page's
 * index ("page_index") and the album and source it was opened with.
 */
public class CALChangeLayoutActivity extends CALActivity {
    public final ArrayList<PhotoSourceProvider> templates = new ArrayList<>();
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cal_TXT_CHANGE_LAYOUT);
        CALCalendarProject project = BookManager.getInstance().project;
        int pageIndex = getIntent().getIntExtra("page_index", LayoutManager.instance().pageIndex);
        CALPage page = project == null ? null : project.getPage(pageIndex);
        PhotoSourceProvider current = page == null ? null : page.getTemplate();
        JSONArray layouts = project == null || project.designData == null ? null : project.designData.optJSONArray("layouts");
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; current != null && layouts != null && i < layouts.length(); i++) {
            PhotoSourceProvider template = PhotoSourceProvider.fromJson(layouts.optJSONObject(i));
            if (current.getCategory().equals(template.getCategory())) {
                templates.add(template);
                names.add(template.getName());
            }
        }
        listView = new ListView(this);
        setContentView(listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            page.applyTemplate(templates.get(position));
            project.save();
            Intent data = new Intent();
            data.putExtra("page_index", pageIndex);
            data.putExtra("latestAlbum", (Serializable) getIntent().getSerializableExtra("latestAlbum"));
            data.putExtra("latestSource", (Serializable) getIntent().getSerializableExtra("latestSource"));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
