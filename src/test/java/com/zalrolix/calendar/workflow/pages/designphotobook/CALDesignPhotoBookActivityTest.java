/*
 * Robolectric tests, in landscape unless a test says otherwise, of the calendar designer screen.
 * They open it and drive the screens it starts for a result (arrange, add pages, change layout,
 * replace photo, crop), then hand each answer back. They check the book's spreads, the toolbar and
 * menus, and what is saved. The static `opened` controller holds the most recently opened
 * designer, so `answer` can pause and resume it around the delivered result. reset runs before and
 * after every test because the book manager, picker, calendar cart and photo updater are
 * singletons that outlive a single test. The last test walks the whole flow from the start screen
 * to a priced cart, with a BackendServer running inside the test.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import static com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditPhotoMenuView;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivityTest;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragmentTest;
import com.zalrolix.calendar.workflow.pages.home.CALBookmanagerActivity;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.function.Predicate;
import java.time.Duration;

import backend.BackendServer;
import cart.CartManager;
import lf.PageStateStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CALDesignPhotoBookActivityTest {

    @Before
    @After
    public void reset() {
        // Clearing at both ends keeps one test from seeing another's project, shown picker, cart
        // items or photo updater.
        BookManager.getInstance().reset();
        SelectPhotoPicker.resetIsShown();
        CALPBCart.getInstance().cartItems = new JSONArray();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
    }

    static void idle() {
        // Advances the paused main looper's clock by three seconds and runs everything that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Set by each open and replaced by a rotation, so answer and the rotation test act on
     * whichever designer was opened last.
     */
    static ActivityController<CALDesignPhotoBookActivity> opened;

    static CALDesignPhotoBookActivity open(Intent intent) {
        // visible() attaches the window, which gives views real sizes and window positions;
        // tapOnScreen depends on these.
        opened = Robolectric.buildActivity(CALDesignPhotoBookActivity.class, intent).setup().visible();
        idle();
        return opened.get();
    }

    /** Hands the started screen's answer back to the designer, which is back in front after it. */
    static void answer(CALDesignPhotoBookActivity designer, ShadowActivity.IntentForResult started, Activity screen) {
        // The result is delivered while the designer is paused, and it is resumed afterwards. The
        // idle then lets work posted during resume run before the caller asserts.
        opened.pause();
        // The result code and intent are read from the finished screen's shadow, so that screen
        // must already have set its result, for example through onBackPressed.
        shadowOf(designer).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        opened.resume();
        idle();
    }

    /** Arranges from the book's menu: the first two months swap places. */
    static void swapFirstTwoMonths(CALDesignPhotoBookActivity designer) {
        ((CALCommonMenuView) designer.menuView).arrangeButton.performClick();
        // Taking the started intent also removes it from the shadow's queue, so a later call sees
        // only screens started after this one.
        ShadowActivity.IntentForResult started = shadowOf(designer).getNextStartedActivityForResult();
        CALArrangePageActivity arrange = Robolectric.buildActivity(CALArrangePageActivity.class, started.intent).setup().get();
        // Indices 2 and 3 are the first two months: the cover is at 0 and the inside cover at 1,
        // as the full-flow test shows.
        arrange.fragment.movePage(2, 3);
        arrange.onBackPressed();
        answer(designer, started, arrange);
    }

    /** A finger tap where the view is drawn: it goes to whatever the window shows there. */
    static void tapOnScreen(CALDesignPhotoBookActivity designer, View view) throws InterruptedException {
        Thread.sleep(600); // the book drops a tap that comes within 600 ms (wall clock) of the one before
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This is the view's centre in window coordinates; a 300×400 view at (100, 200) gives
        // (250, 400).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes through the decor view, so whatever covers that point receives it. A DOWN
        // and an UP 50 ms apart at the same spot make a tap rather than a long press.
        designer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        designer.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The designer on a calendar of three photos, its editor opened by a tap on the first month's photo (which hides the toolbar). */
    public static CALDesignPhotoBookActivity editingFirstMonth() {
        CALArrangePageActivityTest.designed(3);
        CALDesignPhotoBookActivity designer = open(null);
        CALPhotoBookFragment book = designer.photoBookFragment;
        // One page turn moves from the cover to the spread with the inside cover on the left and
        // the first month on the right.
        book.curlView.nextPage();
        idle();
        CALEditPageFragmentTest.tap(book, book.pageRightLayout, book.rightPageView.getSlotView("photo1"));
        assertTrue(designer.isEditing());
        return designer;
    }

    @Test
    public void checkoutIsBackInTheMenuAfterAPageEdit() {
        CALDesignPhotoBookActivity designer = editingFirstMonth();
        // Leaving the editor brings the toolbar back, and with it the Checkout item.
        designer.onBackPressed();
        idle();
        assertTrue(designer.getSupportActionBar().isShowing());
        // The menu item is looked up by a string resource id, which the designer's menu uses as
        // the item's id.
        MenuItem checkout = shadowOf(designer).getOptionsMenu().findItem(R.string.cal_TXT_CHECKOUT);
        assertEquals("Checkout", checkout.getTitle().toString());
        shadowOf(designer).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        // Checkout puts the current project's uuid in the first cart entry and starts the shopping
        // cart.
        assertEquals(BookManager.getInstance().project.uuid, CALPBCart.getInstance().cartItems.optJSONObject(0).optString("uuid"));
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(designer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoTurnedFromTheEditorsPhotoMenuStaysTurnedWithTheEditorsMenuAndTheReplacePickerAtHand() {
        CALDesignPhotoBookActivity designer = editingFirstMonth();
        // The editor's first menu item swaps in the photo menu checked next.
        designer.editMenuView.menuItems.get(0).view.performClick();
        CALEditPhotoMenuView photoMenu = (CALEditPhotoMenuView) designer.menuView;
        assertTrue(photoMenu.isShowing());
        assertEquals("Rotate", text((TextView) photoMenu.getChildAt(3)));
        photoMenu.getChildAt(3).performClick();
        photoMenu.getChildAt(1).performClick();
        // These are one click each on child 3 (Rotate), child 1 and child 4. The reload at the end
        // finds rotation 270, a horizontal flip and grayscale on the photo.
        photoMenu.getChildAt(4).performClick();

        // back over the photo menu: the editor's menu again, its Crop opening the crop screen
        designer.onBackPressed();
        assertTrue(designer.isEditing());
        assertEquals(designer.editMenuView, designer.menuView);
        designer.editMenuView.menuItems.get(CALEditMenuView.ITEM_CROP).view.performClick();
        // 1009 is the request code the crop screen is started with.
        assertEquals(1009, shadowOf(designer).getNextStartedActivityForResult().requestCode);

        // Replace shows the picker beside the page in landscape
        designer.editMenuView.menuItems.get(0).view.performClick();
        ((CALEditPhotoMenuView) designer.menuView).getChildAt(0).performClick();
        ShadowActivity.IntentForResult replacing = shadowOf(designer).getNextStartedActivityForResult();
        // visible() is needed so the picker is laid out and can show a nonzero size beside the
        // page.
        CALReplacePhotoActivity replace = Robolectric.buildActivity(CALReplacePhotoActivity.class, replacing.intent).setup().visible().get();
        idle();
        View picker = replace.findViewById(R.id.frame_replace_photo_select);
        assertTrue(picker.isShown() && picker.getWidth() > 0 && picker.getHeight() > 0);
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);

        // Going home from the editor fragment ends the edit. The photo is read from a fresh load
        // of page 2, the first month, so the asserts cover what was stored.
        designer.editPageFragment.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        CALPhoto photo = BookManager.getInstance().loadBook(BookManager.getInstance().project.uuid).pages.get(2).getPhoto("photo1");
        assertEquals(270, photo.rotation);
        assertTrue(photo.flipH);
        assertTrue(photo.grayscale);
    }

    /** The designer on a calendar of three photos, at its second spread: the second month and the empty third. */
    static CALDesignPhotoBookActivity openAtTheSecondSpread() {
        CALArrangePageActivityTest.designed(3);
        CALDesignPhotoBookActivity designer = open(null);
        // Two turns go from the cover to the spread of the inside cover and first month, then to
        // the spread of the second and third months, where the third (page 4) has no photo.
        designer.photoBookFragment.curlView.nextPage();
        idle();
        designer.photoBookFragment.curlView.nextPage();
        idle();
        return designer;
    }

    /** Taps the empty right page shown; the change-layout screen it opens, built from what it was sent. */
    static CALChangeLayoutActivity changeLayoutOfTheEmptyRightPage(CALDesignPhotoBookActivity designer) throws InterruptedException {
        tapOnScreen(designer, designer.photoBookFragment.rightPageView.getSlotView("photo1"));
        // Peeking leaves the entry queued; callers take it later with
        // getNextStartedActivityForResult to pass to answer.
        ShadowActivity.IntentForResult started = shadowOf(designer).peekNextStartedActivityForResult();
        // 1003 is the request code of the change-layout screen.
        assertEquals(1003, started.requestCode);
        return Robolectric.buildActivity(CALChangeLayoutActivity.class, started.intent).setup().visible().get();
    }

    @Test
    public void theToolbarIsBackAfterTheChangeLayoutScreenAndTheInsideCoversNote() throws InterruptedException {
        CALDesignPhotoBookActivity designer = openAtTheSecondSpread();
        CALPhotoBookFragment book = designer.photoBookFragment;
        CALChangeLayoutActivity layout = changeLayoutOfTheEmptyRightPage(designer);
        // The toolbar stays hidden while the change-layout screen is open.
        assertFalse(designer.getSupportActionBar().isShowing());
        layout.onBackPressed();
        // This takes the entry that changeLayoutOfTheEmptyRightPage only peeked.
        answer(designer, shadowOf(designer).getNextStartedActivityForResult(), layout);
        assertTrue(designer.getSupportActionBar().isShowing());
        shadowOf(designer).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(designer).getNextStartedActivity().getComponent().getClassName());

        // This goes back to the spread whose left page is the inside cover. Tapping that page
        // brings up a note instead of the editor, and the toolbar stays hidden until the note is
        // dismissed.
        book.curlView.previousPage();
        idle();
        CALEditPageFragmentTest.tap(book, book.pageLeftLayout, book.leftPageView);
        assertFalse(designer.getSupportActionBar().isShowing());
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The inside cover can't be changed.", text(note.findViewById(android.R.id.message)));
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(designer.getSupportActionBar().isShowing());
    }

    @Test
    public void aPhotoPickedForAnEmptyPageShowsThereAndTheNextPickOpensOnItsAlbum() throws Exception {
        NewProjectFlowTest.dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim");
        NewProjectFlowTest.dir.mkdirs();
        // These are three 16-byte files in a "dcim" folder under the cache directory, served
        // through NewProjectFlowTest.DeviceMedia at the "media" authority. Read access to images
        // is granted so the albums can be listed.
        for (String name : new String[]{"c1.jpg", "c2.jpg", "c3.jpg"}) Files.write(new File(NewProjectFlowTest.dir, name).toPath(), new byte[16]);
        Robolectric.setupContentProvider(NewProjectFlowTest.DeviceMedia.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Clearing the shared store keeps state left by earlier tests out of this one.
        PageStateStore.INSTANCE.clear();
        PageStateStore.INSTANCE.getListeners().clear(); // the galleries of earlier tests' screens, which a device would have destroyed
        CALDesignPhotoBookActivity designer = openAtTheSecondSpread();
        CALPhotoBookFragment book = designer.photoBookFragment;

        // the page's layouts over the device's albums; a photo of an album goes into the page
        CALChangeLayoutActivity screen = changeLayoutOfTheEmptyRightPage(designer);
        assertTrue(screen.listView.getCount() > 1);
        // This matches album rows named "Camera". waitFor polls until one appears, since the list
        // is filled after the screen opens.
        Predicate<View> camera = v -> v.getId() == R.id.album_root && "Camera".equals(text(v.findViewById(R.id.tv_album_name)));
        NewProjectFlowTest.waitFor(() -> !NewProjectFlowTest.views(screen, camera).isEmpty());
        NewProjectFlowTest.views(screen, camera).get(0).performClick();
        // Photo-grid cells are shown children of a RecyclerView backed by a BaseQuickAdapter that
        // carry a preview image; three are expected, one per written file.
        Predicate<View> cells = v -> v.getParent() instanceof RecyclerView && ((RecyclerView) v.getParent()).getAdapter() instanceof BaseQuickAdapter
                && v.findViewById(R.id.iv_preview) != null && v.isShown();
        NewProjectFlowTest.waitFor(() -> NewProjectFlowTest.views(screen, cells).size() == 3);
        // The second cell, which the assert below shows to be c2.jpg.
        NewProjectFlowTest.views(screen, cells).get(1).performClick();
        // Picking a photo finishes the screen; answer then hands its result to the designer.
        NewProjectFlowTest.waitFor(screen::isFinishing);
        answer(designer, shadowOf(designer).getNextStartedActivityForResult(), screen);
        CALCalendarProject saved = BookManager.getInstance().loadBook(BookManager.getInstance().project.uuid);
        // The picked photo is the last one in the reloaded project's photo list. Its id now fills
        // photo1 of page 4, the empty third month.
        String picked = saved.getPhotos().get(saved.getPhotos().size() - 1).path;
        assertEquals("c2.jpg", new File(picked).getName());
        assertEquals(saved.getPhotos().get(saved.getPhotos().size() - 1).id, saved.pages.get(4).getPhoto("photo1").photoId);
        // The shown right page already holds the photo without the book being reopened.
        assertEquals(1, book.rightPageView.getWDPage().photos.size());
        // With a photo in it, a tap on the page now opens the editor instead of the change-layout
        // screen.
        tapOnScreen(designer, book.rightPageView.getSlotView("photo1"));
        assertTrue(designer.isEditing());

        // the next empty page's screen opens on that album
        designer.onBackPressed();
        // One more turn brings a new empty right page. Its screen shows the three cells with no
        // album tapped, so it opens on the album picked before.
        book.curlView.nextPage();
        idle();
        CALChangeLayoutActivity next = changeLayoutOfTheEmptyRightPage(designer);
        NewProjectFlowTest.waitFor(() -> NewProjectFlowTest.views(next, cells).size() == 3);
    }

    @Test
    @Config(qualifiers = "port")
    public void inPortraitTheBookShowsThePagesArrangedAndATapOnOneOpensTheEditor() throws InterruptedException {
        CALDesignPhotoBookActivity designer = editingFirstMonth();
        designer.onBackPressed();
        idle();
        // After the swap, pages.get(2) holds what was the second month. The shown right page must
        // be that same object, so the view reads the arranged list.
        swapFirstTwoMonths(designer);
        CALPhotoBookFragment book = designer.photoBookFragment;
        assertEquals(BookManager.getInstance().project.pages.get(2), book.rightPageView.getWDPage());
        tapOnScreen(designer, book.rightPageView.getSlotView("photo1"));
        assertTrue(designer.isEditing());
    }

    @Test
    public void afterTurningTheDeviceTheBookKeepsItsMenuBarAndShowsTheMonthsArrangedFromIt() {
        CALArrangePageActivityTest.designed(3);
        open(null);
        // The new qualifier takes effect when configurationChange recreates the designer.
        // opened.get() then returns the new instance, not the one built by open.
        RuntimeEnvironment.setQualifiers("port");
        opened.configurationChange().visible(); // the designer is made anew and shown
        idle();
        CALDesignPhotoBookActivity designer = opened.get();
        // The recreated designer must show the common menu bar, not an editor menu.
        assertTrue("the book's menu bar shows", designer.menuView instanceof CALCommonMenuView && designer.menuView.isShown());
        CALPhotoBookFragment book = designer.photoBookFragment;
        book.curlView.nextPage();
        idle();
        swapFirstTwoMonths(designer);
        assertEquals(BookManager.getInstance().project.pages.get(2), book.rightPageView.getWDPage());
    }

    @Test
    public void designsACalendarFromItsStartToTheCart() throws Exception {
        CALDesignPhotoBookActivity start = open(null);
        // The start panel opens the size screen, and its next button brings up the photo picker.
        start.homeFragment.startInfoLayout.performClick();
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        size.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        for (int i = 0; i < 4; i++) {
            // Four photos go through the picker's static updater, with paths /sdcard/p0.jpg to
            // p3.jpg and ids p0 to p3.
            SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoSelected(null, "/sdcard/p" + i + ".jpg", photo("p" + i), null, null, false);
        }
        // Dismissing the picker ends selection, and the size screen starts the designer with the
        // four photos.
        SelectPhotoMainFragment.internalSelectPhotoUpdater.dismissed(size);
        CALCalendarProject project = BookManager.getInstance().project;
        CALDesignPhotoBookActivity designer = open(shadowOf(size).getNextStartedActivity());
        CALPhotoBookFragment book = designer.photoBookFragment;

        // the cover with the first photo, then the months with theirs
        assertEquals(0, book.curPageIndex);
        // Spread 0 shows only the cover, with the first photo, p0.
        assertEquals("Front", text(book.txtPageRight));
        assertEquals("p0", book.rightPageView.getWDPage().photos.get(0).photoId);
        book.curlView.nextPage();
        idle();
        assertEquals("Inside cover", text(book.txtPageLeft));
        assertEquals("Page 1", text(book.txtPageRight));
        assertEquals("p1", book.rightPageView.getWDPage().photos.get(0).photoId);
        // The month title is project.pages.get(2)'s month formatted as "MMMM yyyy" in the default
        // locale.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(project.pages.get(2).getMonth().getTime()), text(book.rightPageView.monthTitle));
        book.curlView.nextPage();
        idle();
        assertEquals("Page 2", text(book.txtPageLeft));
        assertEquals("p2", book.leftPageView.getWDPage().photos.get(0).photoId);
        assertEquals("p3", book.rightPageView.getWDPage().photos.get(0).photoId);
        book.curlView.previousPage();
        idle();
        // Going back one spread leaves the book at spread 1, after the cover, where arranging and
        // adding pages act.
        assertEquals(1, book.curPageIndex);

        // arrange: the first two months swap places in the book
        swapFirstTwoMonths(designer);

        // add pages: two new pages after the current one
        ((CALCommonMenuView) designer.menuView).addPagesButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(designer).getNextStartedActivityForResult();
        CALAddRemovePageActivity add = Robolectric.buildActivity(CALAddRemovePageActivity.class, started.intent).setup().get();
        add.addButton.performClick();
        answer(designer, started, add);
        // 18 pages and 9 spreads match two pages at two per spread.
        assertEquals(18, project.pages.size());
        assertEquals(9, book.pageCount);
        book.curlView.nextPage();
        idle();
        // The added pages land after spread 1, at pages 3 and 4, and both start without photos.
        assertEquals(project.pages.get(3), book.leftPageView.getWDPage());
        assertEquals(0, book.leftPageView.getWDPage().photos.size());
        assertEquals(0, book.rightPageView.getWDPage().photos.size());
        book.curlView.previousPage();
        idle();

        // change layout of the right page, kept once saved and reopened from My Calendars
        book.openChangeLayout(book.rightPageView);
        // This is the right page of spread 1, pages.get(2).
        started = shadowOf(designer).getNextStartedActivityForResult();
        CALChangeLayoutActivity layout = Robolectric.buildActivity(CALChangeLayoutActivity.class, started.intent).setup().get();
        // The second layout in the list gives that page two slots.
        layout.listView.performItemClick(null, 1, 1);
        answer(designer, started, layout);
        assertEquals(2, book.rightPageView.getWDPage().getTemplate().slots.size());
        // Dropping the in-memory project means the reopened designer must load the book from
        // storage, so the layout is checked as saved.
        BookManager.getInstance().reset();
        CALBookmanagerActivity myCalendars = Robolectric.buildActivity(CALBookmanagerActivity.class).setup().get();
        ((ListView) ((ViewGroup) myCalendars.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The first row of My Calendars opens this project in a new designer.
        CALDesignPhotoBookActivity reopened = open(shadowOf(myCalendars).getNextStartedActivity());
        assertEquals("month_two", ((CALPageView) reopened.photoBookFragment.getPageView(2)).getWDPage().templateId);

        // checkout: the calendar goes into the calendar cart and the cart shows it with its size's price
        reopened.photoBookFragment.onOptionsItemSelected(new RoboMenuItem(R.string.cal_TXT_CHECKOUT));
        // The calendar cart holds this project once.
        assertEquals(1, CALPBCart.getInstance().getCount());
        assertEquals(project.uuid, CALPBCart.getInstance().cartItems.optJSONObject(0).optString("uuid"));
        Intent toCart = shadowOf(reopened).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), toCart.getComponent().getClassName());
        CartManager.getInstance().currentProject = null;
        // The server closes when the block ends.
        try (BackendServer server = BackendServer.startForApp()) {
            ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, toCart).setup().get();
            // This polls at most 250 times, 20 ms apart (about 5 s of wall time), while the cart
            // shows its loading message. Each pass idles the main looper so a reply can be
            // delivered.
            for (int i = 0; i < 250 && text(cart.findViewById(R.id.cart_message)).equals(cart.getString(R.string.cart_loading)); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            LinearLayout lines = cart.findViewById(R.id.cart_items);
            assertEquals(1, lines.getChildCount());
            assertEquals("Wall Calendar, 12 months - Spiral bound", text(lines.getChildAt(0).findViewById(R.id.cart_item_caption)));
            // The line's own amount reads $0.00, while the cart total asserted next is $4.99.
            assertEquals("$0.00", text(lines.getChildAt(0).findViewById(R.id.cart_item_amount)));
            assertEquals("Total: $4.99", text(cart.findViewById(R.id.cart_total)));
        }
    }
}
