/*
 * Robolectric tests of the cover-layout picker as the page editor opens it on a book's cover.
 * Helpers build the screen with the page index and change-layout flag and read the category tab
 * names from freshly bound holders. Others tap a tab after forcing a layout pass, fetch list rows
 * straight from the adapter and search a row for a view of a given class. Each test first builds a
 * two-photo book with CALArrangePageActivityTest.designed(2), then opens the screen. One test
 * picks a Collage layout and checks the result and the saved book; the other checks that back
 * leaves the cover as it was.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivityTest;
import com.zalrolix.easytiles.ww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CALSelectCoverActivityTest {

    /** Opened as the page editor opens it on the cover (request 1006). */
    static CALSelectCoverActivity openOnCover() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CALSelectCoverActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("page_index", 0).putExtra("FROM_CHANGE_LAYOUT", true);
        // setup() takes the activity through create, start and resume, so its category tabs and
        // layout list exist when the caller reads them.
        return Robolectric.buildActivity(CALSelectCoverActivity.class, intent).setup().get();
    }

    static List<String> categoryNames(CALSelectCoverActivity cover) {
        RecyclerView list = cover.categoryView.binding.categoryList;
        List<String> names = new ArrayList<>();
        // Each name comes from a holder bound off-screen for that position, so this works even
        // when the list has never been laid out; three items give, for example, ["All", "Photo",
        // "Collage"].
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(((TextView) category(list, i).findViewById(R.id.category_text)).getText().toString());
        return names;
    }

    static View category(RecyclerView list, int position) {
        // View type 0 is used for every position; the holder is bound but never attached to the
        // list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A tap on the category tab shown at that position. */
    static void tapCategory(CALSelectCoverActivity cover, int position) {
        RecyclerView list = cover.categoryView.binding.categoryList;
        // The list has no size until measured: 1080 wide exactly, at most 200 tall. Laying it out
        // creates the attached holders that findViewHolderForAdapterPosition looks up; without
        // this it finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs main-looper work due within 100 ms, so the click's effect on the layout list is in
        // place before the caller asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The layout in the list at that position, as the list shows it. */
    static View layoutAt(CALSelectCoverActivity cover, int position) {
        // A null convertView makes the adapter build a new row on each call.
        return cover.listView.getAdapter().getView(position, null, cover.listView);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is checked before its children, the first
        // match in child order wins, and null comes back when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsTheCoverLayoutsByCategoryAndTheChosenOneStaysOnTheCover() {
        CALCalendarProject project = CALArrangePageActivityTest.designed(2);
        CALSelectCoverActivity cover = openOnCover();
        assertEquals("Select Cover", cover.getTitle().toString());
        assertEquals(View.VISIBLE, cover.categoryView.getVisibility());
        assertEquals(List.of("All", "Photo", "Collage"), categoryNames(cover));
        assertEquals(2, cover.listView.getAdapter().getCount());
        // With "All" selected on opening, two layouts are listed and the first is cover_full.
        assertEquals("cover_full", find(layoutAt(cover, 0), CALPageView.class).page.templateId);

        // Position 2 is "Collage" in the tab list asserted above; it narrows the list to the
        // single layout cover_two.
        tapCategory(cover, 2);
        assertEquals(1, cover.listView.getAdapter().getCount());
        View collage = layoutAt(cover, 0);
        assertEquals("cover_two", find(collage, CALPageView.class).page.templateId);

        find(collage, CALSelectLayoutViewGroup.class).performClick();
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        assertEquals(0, shadowOf(cover).getResultIntent().getIntExtra("page_index", -1));

        // Reloading from BookManager shows the new template was stored, not just changed in
        // memory, and that photo p0 stayed in the cover's first slot.
        CALPage saved = BookManager.getInstance().loadBook(project.uuid).pages.get(0);
        assertEquals("cover_two", saved.templateId);
        assertEquals("p0", saved.photos.get(0).photoId);
        // A view built from the saved page at 300×388 has two slot views, matching the chosen
        // layout.
        CALPageView shown = saved.createView(cover, 300, 388, null, true);
        assertEquals(2, shown.slotViews.size());
    }

    @Test
    public void backLeavesTheCoverAsItWas() {
        CALCalendarProject project = CALArrangePageActivityTest.designed(2);
        CALSelectCoverActivity cover = openOnCover();
        // Changing the category tab before going back must not alter the page on its own.
        tapCategory(cover, 2);
        cover.onBackPressed();
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cover).getResultCode());
        assertEquals("cover_full", project.pages.get(0).templateId);
        // Both the in-memory project and a fresh load still hold cover_full.
        assertEquals("cover_full", BookManager.getInstance().loadBook(project.uuid).pages.get(0).templateId);
    }
}
