/*
 * Robolectric tests that run the launcher's project list through activity lifecycles and check the
 * In Progress page, the rename screen, the cart, the price table and the toolbar menu. The tests
 * share the singleton CartManager, Cart, Price and AppPreferences state across runs. For that
 * reason setUp deletes projects left from earlier tests and starts a fresh backend, which tearDown
 * closes. A saved project comes from leaveTilesPreviewWithTwoPhotos, which is called while
 * StartActivity is paused and stopped; the restart and resume that follow make the list show it.
 * waitFor pumps the main looper until asynchronous work, such as the price load, cart lines or
 * photo uploads, has landed.
 */
package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import com.alnoro.jallator.workflow.pages.selecttype.PTSelectProjectTypeActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.easytiles.ww.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cart.CartManager;
import dd.DownloadTaskManager;

/** My Projects from the launcher: a project the new-project flow leaves in the tiles preview shows under In Progress. */
@RunWith(RobolectricTestRunner.class)
public class PTProjectsFragmentTest {
    /**
     * Backend replacement started for each test; its received list records every API call, which
     * lets a test count requests such as the price-table fetch.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The consent flag and the media-read permission are set before any activity is built, so
        // every launch in these tests sees consent given and device images readable.
        AppPreferences.instance().putBoolean("privacy_accepted", true);
        shadowOf(androidx.test.core.app.ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        server = BackendServer.startForApp();
        // Projects saved by earlier tests stay in the CartManager singleton. Deleting each one by
        // uuid lets the first test assert that the In Progress list starts empty.
        for (CartManager.ProjectItem left : CartManager.getInstance().getProjects()) CartManager.getInstance().deleteProject(left.uuid);   // (other tests')
    }

    @After
    public void tearDown() {
        // Closed after every test so the next setUp can start its own server.
        server.close();
    }

    /**
     * Polls up to 300 rounds. Each round advances the main looper's clock by 50 ms and sleeps 10
     * ms of real time so background threads can progress. That caps the wait at 15 s of looper
     * time and about 3 s of wall time.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one met in the last round still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** As the new-project flow leaves it: two device photos in the current project and the cart, shown in the tiles preview. */
    private static PTProject leaveTilesPreviewWithTwoPhotos() throws Exception {
        // Reset first so the current project is a new, empty one whose uuid the tests then expect
        // to find in the list and the cart.
        CartManager.getInstance().reset();
        PTProject project = CartManager.getInstance().getCurrentProject();
        // Each photo is 64 zero bytes in the cache dir's dcim folder, written so that sourcePath
        // names a file that exists.
        File dir = new File(androidx.test.core.app.ApplicationProvider.getApplicationContext().getCacheDir(), "dcim");
        dir.mkdirs();
        for (String name : new String[]{"c1.jpg", "c2.jpg"}) {
            Files.write(new File(dir, name).toPath(), new byte[64]);
            CartItem cartItem = new CartItem();
            cartItem.photoId = name;
            cartItem.sourcePath = new File(dir, name).getPath();
            PTItem item = new PTItem();
            item.skuId = "pt_8x8";
            item.quantity = 1;
            item.cartItem = cartItem;
            // Each photo goes both into the project's items, as a pt_8x8 tile of quantity 1, and
            // into the Cart, so both stores hold two entries.
            project.items.add(item);
            Cart.getInstance().addItem(cartItem);
        }
        // Running the preview through setup to destroy is what leaves the project saved: right
        // after it, the restarted launcher's list holds this project's uuid.
        Robolectric.buildActivity(PTPreviewTilesStripActivity.class).setup().pause().stop().destroy();
        return project;
    }

    /**
     * The launcher's top fragments host their pages in child managers, so the search goes two
     * levels deep. It returns the first In Progress page found and fails the test if there is
     * none.
     */
    private static PTMyInProgressProjectsFragment inProgress(StartActivity start) {
        for (Fragment hub : start.getSupportFragmentManager().getFragments()) {
            for (Fragment page : hub.getChildFragmentManager().getFragments()) {
                if (page instanceof PTMyInProgressProjectsFragment) return (PTMyInProgressProjectsFragment) page;
            }
        }
        throw new AssertionError("no In Progress page");
    }

    /**
     * Builds a fresh row with no view to recycle, so each call reflects the adapter's current
     * data; clicks made on it reach that new view's listeners.
     */
    private static View row(PTMyInProgressProjectsFragment page, int position) {
        return page.adapter.getView(position, null, page.listView);
    }

    @Test
    public void savedProjectShowsUnderInProgressAndIsRenamedAndDeleted() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        PTMyInProgressProjectsFragment page = inProgress(start);
        assertEquals(View.VISIBLE, page.emptyText.getVisibility());

        // The activity is stopped before the project is saved, so the restart and resume below are
        // what bring it into the list.
        controller.pause().stop();
        PTProject project = leaveTilesPreviewWithTwoPhotos();
        controller.restart().resume();
        assertEquals(1, page.adapter.getCount());
        assertEquals(View.GONE, page.emptyText.getVisibility());
        assertEquals(project.uuid, page.adapter.getItem(0).uuid);
        // The default name is kept because the rename intent must carry it as BookName, and it
        // must not be empty.
        String dateName = ((TextView) row(page, 0).findViewById(R.id.book_name)).getText().toString();
        assertFalse(dateName.isEmpty());

        row(page, 0).findViewById(R.id.book_rename).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(project.uuid, intent.getStringExtra("BookUID"));
        assertEquals(dateName, intent.getStringExtra("BookName"));
        // Robolectric only records the started intent, so the rename screen is built from it by
        // hand to type the new name and press Done.
        PTMyProjectsRenameActivity rename = Robolectric.buildActivity(PTMyProjectsRenameActivity.class, intent).setup().get();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("Beach wall");
        rename.findViewById(R.id.rename_done).performClick();
        // A pause and resume make the page reload the list, so the rebuilt row shows the new name.
        controller.pause().resume();
        assertEquals("Beach wall", ((TextView) row(page, 0).findViewById(R.id.book_name)).getText().toString());

        // a long press starts choosing; delete removes the chosen projects
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, row(page, 0), 0, 0);
        assertNotNull(page.actionMode);
        // Delete is sent through the action-mode callback with a fake menu item. It must empty the
        // adapter, show the empty text, remove the project from CartManager and delete its cart
        // cache file.
        page.actionModeCallback.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.menu_delete));
        assertEquals(0, page.adapter.getCount());
        assertEquals(View.VISIBLE, page.emptyText.getVisibility());
        assertTrue(CartManager.getInstance().getProjects().isEmpty());
        assertFalse(new File(Cart.getCartCachePathByProject(start, project.uuid)).exists());
    }

    @Test
    public void pricesLoadedAtTheStartReachThePreviewAndTheCartAndAProjectOpensOnTheFirstTap() throws Exception {
        Price.getInstance().priceMap.clear();   // (a table other tests left)
        // the app's start with the server setting in, as a launch reads it: the price table is loaded
        androidx.test.core.app.ApplicationProvider.<PurpleRainApp>getApplicationContext().onCreate();
        waitFor(() -> Price.getInstance().hasPriceData());
        PTProject saved = leaveTilesPreviewWithTwoPhotos();
        // the preview gives each tile the style's first material in the table loaded (Frameless), asking for none
        assertEquals("clean", saved.items.get(1).type);
        // A count of 1 is the start-up load; a fetch made by the preview would raise it.
        assertEquals(1, server.received.stream().filter(r -> "app.get_price_table".equals(r.method)).count());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        LinearLayout lines = cart.findViewById(R.id.cart_items);
        // Cart lines are filled in asynchronously, so the test waits for two children before it
        // reads the caption and amount of the second line.
        waitFor(() -> lines.getChildCount() == 2);
        assertEquals("8x8 Tiles - Frameless", ((TextView) lines.getChildAt(1).findViewById(R.id.cart_item_caption)).getText().toString());
        assertEquals("$13.00", ((TextView) lines.getChildAt(1).findViewById(R.id.cart_item_amount)).getText().toString());

        // Clearing the current project means a tap on row 0 must load the saved project back from
        // storage rather than reuse the one in memory.
        CartManager.getInstance().reset();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        PTMyInProgressProjectsFragment page = inProgress(start);
        page.listView.performItemClick(row(page, 0), 0, 0);
        // Opening the project is asynchronous, so the test waits until an activity start has been
        // recorded.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(PTPreviewTilesStripActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        PTProject opened = CartManager.getInstance().getCurrentProject();
        assertEquals(saved.uuid, opened.uuid);
        // Opening also stores the uuid under tile_project_uuid, rebuilds the Cart with both items
        // under the project's id and queues c2.jpg for upload to that cart.
        assertEquals(saved.uuid, AppPreferences.instance().getString("tile_project_uuid", null));
        assertEquals(2, opened.items.size());
        assertEquals(2, Cart.getInstance().getItemCount());
        assertEquals(saved.uuid, Cart.getInstance().cartId);
        waitFor(() -> DownloadTaskManager.uploadPhotos.stream().anyMatch(p -> "c2.jpg".equals(p.photoID) && saved.uuid.equals(p.cartID)));
    }

    /**
     * Idles the main looper so a pending menu rebuild runs, then joins the toolbar item titles
     * with single spaces, for example "Create Edit".
     */
    private static String menu(StartActivity start) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) start.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(i > 0 ? " " : "").append(menu.getItem(i).getTitle());
        return titles.toString();
    }

    @Test
    public void signedOutUserWithASavedProjectStartsASecond() throws Exception {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        // With no saved project, only Create is offered.
        assertEquals("Create", menu(start));
        controller.pause().stop();
        PTProject saved = leaveTilesPreviewWithTwoPhotos();
        controller.restart().resume();
        // the menu follows the list: In Progress offers Edit, the home Create
        assertEquals("Create Edit", menu(start));

        // clickMenuItem returns true only when an item with that id was found and clicked. Create
        // must open project-type selection with a new, empty current project, while the saved one
        // stays first in the list.
        assertTrue(shadowOf(start).clickMenuItem(R.string.TXT_CREATE));
        assertEquals(PTSelectProjectTypeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CartManager.getInstance().getCurrentProject().items.isEmpty());
        assertFalse(saved.uuid.equals(CartManager.getInstance().getCurrentProject().uuid));
        assertEquals(saved.uuid, CartManager.getInstance().getProjects().get(0).uuid);
    }
}
