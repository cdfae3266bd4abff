package com.zalrolix.calendar.workflow.pages.changelayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;

import helper.SlotSizeHelper;

/**
 * Picks a layout for one page of the current calendar (extra page_index): the layouts the subclass
 * loads, in a list under their categories; the page laid out with the one tapped takes the page's
 * place and the caller gets RESULT_OK with page_index. Back leaves the page as it was.
 */
public abstract class CALSelectLayoutActivity extends CALActivity {
    public CALPage currentPage;
    public int pageIndex;
    public ArrayList<PhotoSourceProvider> templates;
    public int templateLoadFlag;
    public boolean isEditMode, isJumpFromFoilAlert, isFoilOnly, jumpToEditPage, isFromMergePage, forceReselect, isTwoColumn;
    public Context activityContext;
    /** The photo the caller had selected on the page, put first in every layout; null for none. */
    public CALPhoto selectedPhoto;
    public LayoutAdapter templateAdapter;
    public CALTemplateCategoryView categoryView;
    public GridView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_select_layout_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        pageIndex = intent.getIntExtra("page_index", 0);
        isEditMode = intent.getBooleanExtra("FROM_CHANGE_LAYOUT", false);
        jumpToEditPage = intent.getBooleanExtra("jumptoeditpage", false);
        isJumpFromFoilAlert = intent.getBooleanExtra("isJumpFromFoilAlert", false);
        isFoilOnly = intent.getBooleanExtra("isOnlyShowFoilCover", false);
        isFromMergePage = intent.getBooleanExtra("isFromMergePage", false);
        forceReselect = intent.getBooleanExtra("forceReselect", false);
        isTwoColumn = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        activityContext = this;
        CALCalendarProject project = BookManager.getInstance().project;
        if (project != null) {
            currentPage = project.selectedPage = project.getPage(pageIndex);
        }
        categoryView = findViewById(R.id.category_view);
        listView = findViewById(R.id.layout_list);
        updateTitle();
        loadTemplates();
        initUI();
    }

    /** Fills templates and templateAdapter. */
    protected abstract void loadTemplates();

    public abstract void updateTitle();

    public void initUI() {
        listView.setNumColumns(isTwoColumn ? 2 : 1);
        listView.setAdapter(templateAdapter);
    }

    /** A layout's page thumbnail: 60% of a column's width, as high as the page's proportions give. */
    public float getItemWidth() {
        return 0.6f * getResources().getDisplayMetrics().widthPixels / (isTwoColumn ? 2 : 1);
    }

    public float getItemHeight() {
        return getItemWidth() * SlotSizeHelper.getInstance().getAspectRatio();
    }

    /** The page laid out anew takes the place of the page picked for. */
    public void replacePage(CALPage page) {
        CALCalendarProject project = BookManager.getInstance().project;
        project.replacePage(page, pageIndex);
        currentPage = project.selectedPage = page;
    }

    /** The layout is the page's now: the calendar is saved with it. */
    public void onTemplateSelected(CALPage page, PhotoSourceProvider template) {
        BookManager.getInstance().project.save();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The list of layouts; the subclass makes each one's view. */
    public abstract class LayoutAdapter extends BaseAdapter {
        public final Context context;

        public LayoutAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
