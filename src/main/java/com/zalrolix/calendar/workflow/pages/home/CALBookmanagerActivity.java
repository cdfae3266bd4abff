/*
 * Lists the saved calendars that BookManager reports, one plain row each, and opens the tapped one
 * in the designer. A calendar without a name is shown by its last change date instead. Tapping
 * first makes the loaded book BookManager's current project, then starts the designer.
 */
package com.zalrolix.calendar.workflow.pages.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;
import java.util.List;

/** My calendars: the saved calendars, latest first; one opens in the designer. */
public class CALBookmanagerActivity extends CALActivity {
    /** Where the list was opened from ("top", "myphoto", "myphoto_nolocaldata"). */
    public static String myPhotoDataSource;

    public static void setMyPhotoDataSource(String source) {
        myPhotoDataSource = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cal_TXT_MY_CALENDARS);
        ListView listView = new ListView(this);
        setContentView(listView);
        List<BookManager.BookSummary> books = BookManager.getInstance().getBookSummaries();
        List<String> names = new ArrayList<>();
        for (BookManager.BookSummary book : books) {
            // An empty or null name falls back to the last change date in the device's medium date
            // format.
            names.add(TextUtils.isEmpty(book.name) ? DateFormat.getMediumDateFormat(this).format(book.lastModifyTime) : book.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes books directly, since names was built from books in the same
            // order. The current project is set before the designer starts.
            BookManager.getInstance().setCurrentProject(BookManager.getInstance().loadBook(books.get(position).uuid));
            startActivity(new Intent(this, CALDesignPhotoBookActivity.class));
        });
    }
}
