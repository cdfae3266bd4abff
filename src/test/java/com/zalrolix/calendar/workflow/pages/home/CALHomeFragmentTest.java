/*
 * Tests the home screen and the photo-picking flow that creates a calendar. pick starts selection
 * for a size from the template asset, with a start date in January 2030. It then pushes photos
 * through the process-wide picker updater. The project appears in BookManager and is saved once
 * the picker is dismissed, which also opens the designer. Other tests cover the photo count cap
 * and its confirmation step. The last one checks that home shows a continue entry once a calendar
 * is saved. setUp resets the store and the picker flag, so each test starts with no saved books.
 */
package com.zalrolix.calendar.workflow.pages.home;

import static com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivityTest.photo;
import static com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivityTest.rowType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import product.CalendarProductConfig;
import product.ProductSku;

@RunWith(RobolectricTestRunner.class)
public class CALHomeFragmentTest {
    /**
     * A plain host built fresh in setUp for each test. The picker flow and home fragment attach to
     * it.
     */
    FragmentActivity activity;

    @Before
    public void setUp() {
        BookManager.getInstance().reset();
        SelectPhotoPicker.resetIsShown();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Other tests reuse this to set up a project. It stops before dismissing the picker, so
     * callers choose when the designer opens.
     */
    public static CALCalendarProject pick(FragmentActivity activity, ProductSku sku, int photos) {
        JSONObject templates = CalendarProductConfig.readAsset("calendar/templates.json");
        // CALStartDate(2030, 0) uses a zero-based month, so the calendar starts in January 2030.
        // The saved startDate.year is checked against it.
        CALHomeFragment.doStartSelectPhoto(activity, null, sku, new CALStartDate(2030, 0), templates, templates.optJSONObject("pages"));
        SelectPhotoMainFragment.InternalSelectPhotoUpdater picker = SelectPhotoMainFragment.internalSelectPhotoUpdater;
        for (int i = 0; i < photos; i++) {
            // Each photo must first be allowed (CAN_SELECT) before it is delivered. Photo i is
            // given the path /sdcard/p<i>.jpg.
            assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT, picker.internalPhotoWillSelect("", photo("p" + i), new CustomParams(false)));
            picker.internalPhotoSelected(null, "/sdcard/p" + i + ".jpg", photo("p" + i), null, null, false);
        }
        // The project BookManager holds is the one the start call created and the selections
        // filled.
        return BookManager.getInstance().project;
    }

    @Test
    public void createsTheProjectFromThePickedPhotosAndOpensTheDesigner() {
        List<ProductSku> skus = CalendarProductConfig.getSkus();
        CALCalendarProject project = pick(activity, skus.get(1), 3);
        SelectPhotoMainFragment.InternalSelectPhotoUpdater picker = SelectPhotoMainFragment.internalSelectPhotoUpdater;
        // The picker title counts the selected photos against this size's limit.
        assertEquals("3 of 19 photos selected", picker.getSelectPhotoTitle(SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO, 0));
        // Unselecting p1 drops it from the project, leaving 2 of 3 photos.
        picker.internalPhotoUnselected(null, "", photo("p1"));
        assertEquals(2, project.getPhotos().size());

        // Dismissing the picker ends selection and starts the designer. It also saves the project,
        // which loadBook reads below.
        picker.dismissed(activity);
        assertEquals(CALDesignPhotoBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, rowType(project.uuid));
        assertEquals("CREATED", project.status);
        // front cover, its inside, 18 months, the rear inside and the rear cover; photos in picked order
        assertEquals(22, project.pages.size());
        assertEquals(CALPage.PageType.CoverFront, project.pages.get(0).pageType);
        assertEquals("p0", project.pages.get(0).photos.get(0).photoId);
        // With p1 gone, p0 is on the front cover (page 0) and p2 on page 2, the first month. Page
        // 1 gets none of the picked photos.
        assertEquals("p2", project.pages.get(2).photos.get(0).photoId);
        // A reload from storage must match the in-memory project: page count, start year and photo
        // placement.
        CALCalendarProject saved = BookManager.getInstance().loadBook(project.uuid);
        assertEquals(22, saved.pages.size());
        assertEquals(2030, saved.startDate.year);
        assertEquals("p2", saved.pages.get(2).photos.get(0).photoId);
    }

    @Test
    public void theFreeSizeAsksBeforeTakingMorePhotosAndTheCapRefuses() {
        List<ProductSku> skus = CalendarProductConfig.getSkus();
        // The first size accepts 13 photos without asking. pick asserts CAN_SELECT for each of
        // them.
        CALCalendarProject project = pick(activity, skus.get(0), 13);
        SelectPhotoMainFragment.InternalSelectPhotoUpdater picker = SelectPhotoMainFragment.internalSelectPhotoUpdater;
        androidx.fragment.app.Fragment gallery = new androidx.fragment.app.Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(gallery, "gallery").commitNow();
        // The confirmation path takes its fragment from the bound select-photo interface. A bare
        // fragment added to the activity is what getFragment returns.
        SelectPhotoPicker.getSelectPhotoPickerListener().bindSelectPhoto(new SelectPhotoMainFragment.CALSelectPhotoInterface() {
            public void onNextPressed() {
            }

            public void setResolutionParam(SelectPhotoMainFragment.ResolutionParam param) {
            }

            public void selectAll() {
            }

            public androidx.fragment.app.Fragment getFragment() {
                return gallery;
            }
        });
        // The true flag marks the selection as a user click, the case in which the picker may ask.
        CustomParams click = new CustomParams(true);
        SelectPhotoPicker.PhotoWillSelectReturnType ask = picker.internalPhotoWillSelect("", photo("x"), click);
        // The 14th photo is not refused outright. The picker returns ASK_CONFIRM_SELECT with an OK
        // listener.
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.ASK_CONFIRM_SELECT, ask);
        // Accepting raises the project's limit from 13 to 19.
        ask.okListener.onClick(null, 0);
        assertEquals(19, project.getMaxPhotoCount());
        // Delivers p13 to p18, six more photos, which brings the count to exactly 19.
        for (int i = 13; i < 19; i++) picker.internalPhotoSelected(null, "/sdcard/p" + i + ".jpg", photo("p" + i), null, null, false);
        SelectPhotoPicker.PhotoWillSelectReturnType full = picker.internalPhotoWillSelect("", photo("y"), click);
        // At the raised cap a 20th photo gets CANNOT_SELECT_DIALOG, with the message naming the
        // limit.
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG, full);
        assertEquals("You can select up to 19 photos.", full.dialogMessage);
    }

    @Test
    public void homeOffersTheSizeScreenAndThenTheSavedCalendars() {
        CALHomeFragment home = new CALHomeFragment();
        // commitNow attaches the fragment synchronously, so its views exist for the asserts below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // No calendar has been saved yet, so the continue entry is hidden.
        assertEquals(View.GONE, home.continuePrebookLayout.getVisibility());
        home.startInfoLayout.performClick();
        assertEquals(CALCalendarSizeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pick(activity, CalendarProductConfig.getDefaultSkus(), 1);
        SelectPhotoMainFragment.internalSelectPhotoUpdater.dismissed(activity);
        // Takes the designer start off the queue, so the next getNextStartedActivity sees the
        // book-manager start.
        shadowOf(activity).getNextStartedActivity();
        // onResume re-reads the saved books. That is how the entry appears without rebuilding the
        // fragment.
        home.onResume();
        assertEquals(View.VISIBLE, home.continuePrebookLayout.getVisibility());
        assertEquals("Continue a saved calendar", ((android.widget.TextView) home.getView().findViewById(R.id.continue_tip)).getText().toString());
        home.continuePrebookLayout.performClick();
        assertEquals(CALBookmanagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Continuing opens the book manager with the myphoto data source.
        assertEquals("myphoto", CALBookmanagerActivity.myPhotoDataSource);
        // After dismissal BookManager no longer holds a current project. The saved calendar is
        // still listed, as one summary.
        assertFalse(BookManager.getInstance().project != null);
        assertTrue(BookManager.getInstance().getBookSummaries().size() == 1);
    }
}
