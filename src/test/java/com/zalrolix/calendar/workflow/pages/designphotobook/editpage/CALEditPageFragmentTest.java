/*
 * Drives the calendar designer end to end through its real touch and activity-result paths. A
 * month page is opened in the editor from the book. Its photo is replaced, moved and zoomed, and
 * its caption rewritten. After Done, the test reloads the book and checks every edit was saved.
 * Other tests cover the cover dedication (kept when typed, removed when blank) and the edit menu
 * after leaving delete mode. Child screens are caught with Robolectric's started-activity queue.
 * Each is built from the intent it was sent, and its result is fed back through receiveResult.
 * This keeps the peek-then-consume order of started and handBack.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import static com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarItem;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPhotoBookFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivityTest;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/**
 * Every test runs with the landscape resource qualifier, so the landscape layouts are the ones
 * inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CALEditPageFragmentTest {

    @After
    public void unbind() {
        // The picker updater is static and a replace screen left open stays bound to it, so it is
        // cleared after each test.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
    }

    @Test
    public void editsOfAMonthPageStayAfterTheCalendarIsSavedAndReopened() {
        CALCalendarProject project = CALArrangePageActivityTest.designed(3);
        CALDesignPhotoBookActivity host = editingTheFirstMonth();
        CALPhotoBookFragment book = host.photoBookFragment;
        CALEditPageFragment editor = (CALEditPageFragment) host.editPageFragment;
        // Pages 0 and 1 are the front cover and its inside, so index 2 is the first month.
        assertEquals(2, editor.pageView.getPageIndex());

        // Replace the month's photo from the device (menu entry 0, the photo menu's first entry, request 1005).
        host.editMenuView.menuItems.get(0).view.performClick();
        ((android.view.ViewGroup) host.menuView).getChildAt(0).performClick();
        // Request 1005 is the replace-photo screen. started only peeks, so the entry is still
        // queued for handBack.
        CALReplacePhotoActivity replace = started(host, CALReplacePhotoActivity.class, 1005);
        // Mirrors the picker's two steps: it asks whether the photo may be chosen, then delivers
        // it. The replace screen answers by finishing with its result.
        SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoWillSelect("album", photo("new"), new CustomParams(true));
        SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoSelected(null, "album", photo("new"), null, new WDFaceResult(), false);
        // Hands the replace screen's result back to the designer as onActivityResult would, then
        // runs what that posts.
        handBack(host, replace, 1005);

        // Move and zoom it on the page.
        CALImageTouchView photo = (CALImageTouchView) editor.pageView.getSlotView("photo1");
        drag(photo, photo.getWidth() / 4f, 0);
        // Zooming by 2 from the fitted photo is expected to save a scale of 2.
        photo.zoomBy(2f);

        // Edit the page's text (request 1007).
        editor.pageView.captionViews.get("caption").performClick();
        // The caption tap starts the text editor through a post, so the looper must run before the
        // start can be found.
        idle();
        CALEditTextActivity text = started(host, CALEditTextActivity.class, 1007);
        text.fields.get(0).setText("Summer by the lake");
        // onDone finishes the text screen with the typed text as its result. handBack then checks
        // it is finishing.
        text.onDone();
        handBack(host, text, 1007);
        assertEquals("Summer by the lake", editor.pageView.captionViews.get("caption").getText().toString());

        // Done: saved, and back on the book on the same page.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The Done handling is posted. Idling lets the editor close and the book return before the
        // asserts.
        idle();
        assertFalse(host.isEditing());
        // The book returns to spread 1, whose right page is page 2, the month just edited. The
        // page shown must be the project's page 2.
        assertEquals(1, book.curPageIndex);
        assertEquals(project.pages.get(2), book.rightPageView.getWDPage());

        // Reloading from BookManager proves the photo, its placement and the caption were written
        // to storage, not only kept in views.
        CALPage month = BookManager.getInstance().loadBook(project.uuid).pages.get(2);
        CALPhoto placed = month.getPhoto("photo1");
        assertEquals("/sdcard/new.jpg", placed.getPhotoInfo().localPath);
        assertEquals(2f, placed.scale, 0.001f);
        assertEquals(0.25f, placed.offsetX, 0.01f);
        assertEquals("Summer by the lake", month.getCaption("caption").getText());
    }

    @Test
    public void aCoverDedicationTypedStaysAndOneLeftEmptyGoes() {
        CALCalendarProject project = CALArrangePageActivityTest.designed(3);
        // visible() attaches the window so views get laid out. The taps and page turns later
        // depend on that layout.
        CALDesignPhotoBookActivity host = Robolectric.buildActivity(CALDesignPhotoBookActivity.class).setup().visible().get();
        idle();
        writeDedication(host, "For Mum");
        // The cover is page 0. A typed dedication is saved as its dedication caption.
        assertEquals("For Mum", BookManager.getInstance().loadBook(project.uuid).pages.get(0).getDedicationCaption().getText());

        writeDedication(host, "");
        // Saving an empty dedication removes the caption, so the getter returns null rather than
        // an empty text.
        assertNull(BookManager.getInstance().loadBook(project.uuid).pages.get(0).getDedicationCaption());
    }

    @Test
    public void theEditMenuIsUsableAgainOnceATapLeavesDeleteMode() {
        CALArrangePageActivityTest.designed(3);
        CALDesignPhotoBookActivity host = editingTheFirstMonth();
        CALPhotoBookFragment book = host.photoBookFragment;
        CALEditPageFragment editor = (CALEditPageFragment) host.editPageFragment;

        // Delete from the edit menu, then a tap on the desk beside the page leaves delete mode.
        tap(book, host.editMenuView, host.editMenuView.menuItems.get(CALEditMenuView.ITEM_DELETE).view);
        assertTrue(editor.isDeleteMode);
        long t = SystemClock.uptimeMillis();
        // A down and up at 10,10 on the editor's root hit the desk beside the page, not a photo.
        // That tap ends delete mode.
        editor.contentRootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        editor.contentRootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Delete mode is left through posted or delayed work, hence the idle before the check.
        idle();
        assertFalse(editor.isDeleteMode);

        for (MenuBarItem item : host.editMenuView.menuItems) {
            // Leaving delete mode must re-enable every entry. The item's text names the one that
            // stayed disabled.
            assertTrue(item.view.getText() + " is enabled", item.view.isEnabled());
        }
        tap(book, host.editMenuView, host.editMenuView.menuItems.get(CALEditMenuView.ITEM_CROP).view);
        // Crop starts a screen with request code 1009. Its start is proof that crop is live again.
        assertEquals(1009, shadowOf(host).getNextStartedActivityForResult().requestCode);
    }

    /** Opens the designer and, with a tap on the first month's photo in the book, the editor on that page. */
    private static CALDesignPhotoBookActivity editingTheFirstMonth() {
        // Builds the designer visible and idles, so layout and posted setup are done before the
        // book is touched.
        CALDesignPhotoBookActivity host = Robolectric.buildActivity(CALDesignPhotoBookActivity.class).setup().visible().get();
        idle();
        CALPhotoBookFragment book = host.photoBookFragment;
        // From the cover, one page turn shows the first spread. Its right page is page 2, the
        // first month.
        book.curlView.nextPage();
        idle();
        // The tap goes through the page layout's touch handling, as a finger would. It reaches the
        // slot under its centre and opens the editor on that page.
        tap(book, book.pageRightLayout, book.rightPageView.getSlotView("photo1"));
        return host;
    }

    /** Opens the editor on the cover as the book does, writes the dedication in the caption editor, closes it and leaves with Done. */
    private static void writeDedication(CALDesignPhotoBookActivity host, String text) {
        // Opens the editor straight on the book's right page. The book has not been turned, so
        // this is the cover, index 0. The false argument is passed as the book passes it.
        host.photoBookFragment.openEditPage(host.photoBookFragment.rightPageView, false);
        idle();
        CALEditPageFragment editor = (CALEditPageFragment) host.editPageFragment;
        assertEquals(0, editor.pageView.getPageIndex());
        editor.pageView.captionViews.get("dedication").performClick();
        idle();
        // Tapping the dedication opens the caption fragment inside the editor, not a separate
        // screen.
        assertTrue(editor.isCaptionFragmentShowing());
        editor.captionFragment.editText.setText(text);
        // Clicking the caption fragment's menu view confirms the text and closes the fragment.
        editor.captionFragment.menuManager.menuView.performClick();
        idle();
        assertFalse(editor.isCaptionFragmentShowing());
        // The home item is Done. It saves the page, and the idle lets the save and the close
        // finish.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }

    /** Runs what is posted, layout passes and delayed taps included. */
    private static void idle() {
        // Advances the main looper's clock by one second, so delayed posts due within that time
        // run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** A finger down and up on the view's centre, inside the page, once the book takes touches (no page turning). */
    public static void tap(CALPhotoBookFragment book, android.view.View page, android.view.View view) {
        // Idles up to ten rounds while the book blocks touches. After that the tap is sent anyway
        // and the test's asserts decide.
        for (int i = 0; i < 10 && !book.pageTouchEnabled; i++) {
            idle();
        }
        long t = SystemClock.uptimeMillis();
        // getX and getY are relative to the view's parent. The centre is correct in page
        // coordinates only when `view` lies directly in `page`'s coordinate space.
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share one down time. The up comes 50 ms later, well under the long-press
        // timeout, so this counts as a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The screen the editor started last (with the request code asked), built from what it was sent. */
    private static <T extends Activity> T started(CALDesignPhotoBookActivity host, Class<T> screen, int requestCode) {
        // Peeks without removing, so handBack can consume the same entry later.
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Building the screen from the captured intent gives it the extras the designer sent.
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** The screen's answer, handed to the designer as the system does. */
    private static void handBack(CALDesignPhotoBookActivity host, Activity screen, int requestCode) {
        // The child screen must already have finished with its result before it is handed back.
        assertTrue(screen.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Starts queued before the wanted one are skipped. One with the given code must be queued,
        // or the loop reaches a null entry and fails.
        while (started.requestCode != requestCode) {
            started = shadowOf(host).getNextStartedActivityForResult();
        }
        // Delivers the screen's result code and intent to the designer as its onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * Sends one down-move-up gesture sharing a single down time. The photo moves by (dx, dy) from
     * a start point at 10,10.
     */
    private static void drag(CALImageTouchView view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }
}
