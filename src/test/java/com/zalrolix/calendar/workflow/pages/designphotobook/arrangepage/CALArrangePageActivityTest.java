/*
 * Tests the page-arrange screen: moving a month with undo and redo, the result it returns, and the
 * rule that covers cannot be dragged. The static designed helper builds a saved calendar project
 * and is shared by other screen tests. monthAt reads pages back from storage, so each check sees
 * what was persisted rather than what is on screen.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragmentTest;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.CalendarProductConfig;

@RunWith(RobolectricTestRunner.class)
public class CALArrangePageActivityTest {

    /**
     * Clears the book store and the picker's shown flag first, because both are process-wide and
     * would carry state over from earlier tests. It then picks `photos` photos for the default
     * size and dismisses the picker, which creates the project. It returns the project BookManager
     * holds.
     */
    public static CALCalendarProject designed(int photos) {
        BookManager.getInstance().reset();
        SelectPhotoPicker.resetIsShown();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CALCalendarProject project = CALHomeFragmentTest.pick(host, CalendarProductConfig.getDefaultSkus(), photos);
        SelectPhotoMainFragment.internalSelectPhotoUpdater.dismissed(host);
        return project;
    }

    static int monthAt(int index) {
        // Reloads the book by the current project's uuid on every call, so a check fails if a move
        // was only made in memory.
        return BookManager.getInstance().loadBook(BookManager.getInstance().project.uuid).pages.get(index).month;
    }

    @Test
    public void movesAMonthAndUndoesAndRedoesTheMove() {
        designed(3);
        CALArrangePageActivity arrange = Robolectric.buildActivity(CALArrangePageActivity.class).setup().get();
        assertEquals(16, arrange.fragment.recyclerView.getAdapter().getItemCount());
        // With no move made yet there is nothing to undo, so the undo/redo bar stays hidden.
        assertEquals(View.GONE, arrange.undoRedoView.getVisibility());

        // Index 2 held month 0. Moving it to index 5 shifts the pages in between up by one, so
        // index 2 now holds month 1 and index 5 holds month 0.
        arrange.fragment.movePage(2, 5);
        assertEquals(0, monthAt(5));
        assertEquals(1, monthAt(2));
        assertEquals(View.VISIBLE, arrange.undoRedoView.getVisibility());

        // The bar's first child is undo and its second is redo.
        View undo = arrange.undoRedoView.getChildAt(0), redo = arrange.undoRedoView.getChildAt(1);
        undo.performClick();
        assertEquals(0, monthAt(2));
        // Undo must restore both the stored book and the fragment's in-memory page list.
        assertEquals(0, arrange.fragment.pages.get(2).month);
        assertEquals(View.VISIBLE, redo.getVisibility());
        // One move gives one history step: once it is undone, only redo is offered.
        assertEquals(View.GONE, undo.getVisibility());
        redo.performClick();
        assertEquals(0, monthAt(5));

        // Leaving with back hands the caller RESULT_OK and an isOrderChanged flag, so the caller
        // can reload the reordered book.
        arrange.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(arrange).getResultCode());
        assertTrue(shadowOf(arrange).getResultIntent().getBooleanExtra("isOrderChanged", false));
    }

    @Test
    public void coversStayInPlace() {
        designed(1);
        CALArrangePageActivity arrange = Robolectric.buildActivity(CALArrangePageActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = arrange.fragment.recyclerView;
        // An exact measure and layout make the RecyclerView bind holders for positions 0 to 2.
        // Without them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Position 0 reports no movement flags, so the cover cannot be dragged.
        assertEquals(0, arrange.fragment.dragCallback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)));
        assertTrue(arrange.fragment.dragCallback.getMovementFlags(list, list.findViewHolderForAdapterPosition(2)) != 0);
        // Even a draggable month is refused when dropped onto position 1. onMove returns false, so
        // nothing is placed before it.
        assertTrue(!arrange.fragment.dragCallback.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1)));
    }
}
