/*
 * Renders one CALPage as an Android view and passes touches on it to the editor's listeners.
 * setPage stores the page and a base size, then loadPage rebuilds every child: one
 * CALImageTouchView per photo slot of the template, one TextView per text slot and, on a month
 * page, a title, while dispatchDraw paints the day grid over them. Edits go the other way:
 * saveImageState copies each slot view's meta into the page's photos, and most changes to the page
 * end in redraw, a full rebuild. Each load resets the slot and caption maps, the selected image
 * and the cached bitmap, so any held child view goes stale after a redraw.
 */
package com.zalrolix.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.SlotEvent;
import com.zalrolix.calendar.workflow.pages.changelayout.CoverFrame;
import com.zalrolix.calendar.mode.PhotoSlot;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.easytiles.ww.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import lb.HolidayData;
import photobook.PageInteractionListener;
import photos.BookPhoto;
import product.CalendarProductConfig;
import thumbnail.PhotoBookListener;

/**
 * One calendar page as the user sees it: the photos in the template's slots over the page colour; a
 * month page adds its title and the month's days below them, the checked holidays in red.
 */
public class CALPageView extends FrameLayout {
    /** Hears when the page has been drawn. */
    public interface PageTouchListener {
        /**
         * Called at the end of every loadPage, before the load listener.
         */
        void onPageRendered(CALPageView pageView);

        void onPageAttached();

        void onPageDetached();

        void onPageFlipped(CALPageView pageView);
    }

    /** Hears when the page has been laid out. */
    public interface PageLoadListener {
        /**
         * Called right after onPageRendered at the end of each loadPage.
         */
        void onPageLoaded(CALPageView pageView);
    }

    /** Hears the page editor's touches on the page: its slots, texts and index. */
    public interface PageEditListener {
        /**
         * showCrop is whether the page holds a photo for the view's tag; showDelete is always
         * passed as true.
         */
        void onSlotTapped(CALPageView page, View slotView, boolean showCrop, boolean showDelete);

        /**
         * Fired when a slot view reports a touch, after every slot's state has been saved into the
         * page.
         */
        void onPageBeingEdited();

        /**
         * Asked only while captionEditable is set and deletePageMode is off; the returned value is
         * not read.
         */
        boolean onTextEditRequested(CALPageView page, SlotEvent event);

        void onEditModeChanged(boolean edit);

        void onPageDoubleClicked(CALPageView page, CALImageTouchView view);

        boolean onCaptionClicked(CALCaption caption);

        void onSlotDropped(CALPageView page, CALImageTouchView frontView);

        void onPageSelected(CALPageView page);

        void onPageIndexChanged(int newIndex);

        void onSwipeStart();

        void onSwipeEnd();
    }

    /** The width of a printed page in inches, for the resolution check. */
    public static final float PAGE_INCHES = 11f;
    /**
     * The day grid starts at this fraction of the page height and its six rows share the rest; the
     * month title at 0.58 sits just above it.
     */
    public static final float GRID_TOP = 0.66f;
    /**
     * Set by setPage or applyPage; most methods use it without a null check, so a page must be set
     * first.
     */
    public CALPage page;
    /**
     * The page's position in its project's pages, 0 when the page has no project and -1 when the
     * list does not hold it.
     */
    public int pageIndex;
    /**
     * Used only while the view has no laid-out size, as before it is attached or when drawn off
     * screen into a bitmap.
     */
    public int baseWidth;
    public int baseHeight;
    /**
     * Cleared by redraw and set by loadPage; layoutChildren and getCachedBmpOfView load only while
     * it is false.
     */
    public boolean isLoaded;
    /**
     * Set by setPage and cleared by loadPage.
     */
    public boolean isDirty;
    /**
     * Kept equal to editable by setEditable, and what getEditable returns.
     */
    public boolean touchEnabled = true;
    public boolean isAutoFill;
    public CALImageTouchView touchedImage;
    public PageInteractionListener interactionListener;
    public PhotoBookListener photoBookListener;
    public PageTouchListener callback;
    public TextView monthTitle;
    public PageLoadListener onPageLoaded;
    public PageEditListener editListener;
    public boolean isCover;
    public boolean isAnimating;
    public boolean isSelecting;
    public boolean isBusy;
    public boolean locked;
    /**
     * Copied into each slot view's gesturesEnabled when loadPage builds it; setEditable also
     * updates the views already built.
     */
    public boolean editable;
    public boolean showOverlay;
    public boolean showBorder;
    public boolean showFrame;
    public boolean showCaptionBorder;
    public boolean drawFocus;
    public boolean deletePageMode;
    public boolean editingCaption;
    /**
     * loadPage does not reapply this frame, so setSpineFocus must be called again after a reload.
     */
    public String spineFocus;
    /**
     * Values are always CALImageTouchView, which the casts in this class rely on.
     */
    public final HashMap<String, ImageView> slotViews = new HashMap<>();
    /**
     * Each view's tag is also its slot name, which setSpineFocus compares against.
     */
    public final HashMap<String, TextView> captionViews = new HashMap<>();
    /** A thumbnail (a layout to pick) is shown as it is: its photos are not moved, zoomed, turned or picked. */
    public boolean thumbnailMode, draggable = true, scalable = true, rotatable = true, selectable = true, captionEditable = true;
    /**
     * The selected photo view: the first slot's view after each load, then whichever selectSlot or
     * onChildTouched sets.
     */
    private CALImageTouchView gestureImageView;
    /**
     * Dropped by loadPage, saveImageState, refreshSlot and clearCache, so the next
     * getCachedBmpOfView draws again.
     */
    private Bitmap cachedBitmap;
    /**
     * Reused by every dispatchDraw, which only sets its size, alignment and colour.
     */
    private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CALPageView(Context context) {
        super(context);
        // FrameLayout sets will-not-draw by default; clearing it makes the view take part in the
        // full draw pass.
        setWillNotDraw(false);
    }

    public static CALPageView allocPageViewByPageType(Context context, CALPage.PageType pageType) {
        // Every page type gets a plain CALPageView; the type is not read.
        return new CALPageView(context);
    }

    /** Covers take the colour of the page behind their photos. */
    public static void getProperRasterColorForCoverPage(CALPageView pageView, CALPage page) {
        pageView.setBackgroundColor(page.getBackgroundColor());
    }

    public void setPage(CALPage page, int pageIndex) {
        this.page = page;
        this.pageIndex = pageIndex;
        // A weak reference lets the page reach its view without keeping the view alive; no
        // children are built until loadPage runs.
        page.pageViewRef = new java.lang.ref.WeakReference<>(this);
        isDirty = true;
    }

    /** Shows the page at width x height, inside the cover's frame when it has one; drawn at once when load is set. */
    public void setPage(CALPage page, int width, int height, CoverFrame frame, boolean enlarged, boolean load) {
        setPage(page, page.project == null ? 0 : page.project.pages.indexOf(page));
        baseWidth = width;
        baseHeight = height;
        // Only switches enlargement on; a false argument leaves the page's state as it was.
        if (enlarged) page.setEnlarged(true);
        // The foreground is drawn over the children, so the frame sits above the photos and texts.
        if (frame != null && frame.showFrame) setForeground(getResources().getDrawable(R.drawable.cal_page_cover_front_bg, null));
        if (load) loadPage();
    }

    public boolean getEditable() {
        return touchEnabled;
    }

    public CALPage getWDPage() {
        return page;
    }

    public CALPage.PageType getPageType() {
        return page.pageType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    private int pageWidth() {
        // Once laid out the real width wins; before that getWidth is 0 and baseWidth is used.
        return getWidth() > 0 ? getWidth() : baseWidth;
    }

    private int pageHeight() {
        return getHeight() > 0 ? getHeight() : baseHeight;
    }

    /** The slot's box on this view: the whole width when the page is enlarged. */
    public RectF slotRect(PhotoSlot slot) {
        float w = pageWidth(), h = pageHeight();
        // Slot x 0.1, y 0.2, width 0.5, height 0.3 on 1000 x 1500 gives 100, 300, 600, 750;
        // enlarged it gives 0, 0, 1000, 750, the full width down to the slot's bottom.
        return page.isEnlarged() ? new RectF(0, 0, w, (slot.y + slot.height) * h)
                : new RectF(slot.x * w, slot.y * h, (slot.x + slot.width) * w, (slot.y + slot.height) * h);
    }

    /** Lays the photos, title and days out for the page as it is now. */
    public void loadPage() {
        // The whole tree is rebuilt, and both maps are emptied so they hold only the views made
        // below.
        removeAllViews();
        slotViews.clear();
        captionViews.clear();
        // The photo selected is one of the slot views made below, not a removed one (the editor's flip/turn/filter act on it).
        gestureImageView = null;
        // The children change, so an older picture of the page no longer matches.
        cachedBitmap = null;
        setBackgroundColor(page.getBackgroundColor());
        PhotoSourceProvider template = page.getTemplate();
        for (int i = 0; template != null && i < template.slots.size(); i++) {
            PhotoSlot slot = template.slots.get(i);
            CALImageTouchView imageView = new CALImageTouchView(getContext(), slot);
            RectF rect = slotRect(slot);
            // Positions are fixed in pixels from the size at load time; a later size change needs
            // a new load.
            LayoutParams params = new LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
            params.leftMargin = Math.round(rect.left);
            params.topMargin = Math.round(rect.top);
            addView(imageView, params);
            slotViews.put(slot.slotName, imageView);
            imageView.gesturesEnabled = editable;
            imageView.tapListener = tapListener;
            // Every slot's state is saved into the page before the editor hears of the touch.
            imageView.touchListener = () -> {
                saveImageState();
                if (editListener != null) editListener.onPageBeingEdited();
            };
            BookPhoto photo = page.getBookPhoto(slot.slotName);
            if (photo != null) {
                // Relies on getPhoto returning a photo whenever getBookPhoto does for the same
                // slot.
                imageView.setImageMeta(page.getPhoto(slot.slotName).getEditInfo());
                photo.prepare();
                // The photo is loaded from its local file through Universal Image Loader, after
                // prepare.
                ImageLoader.getInstance().displayImage("file://" + photo.localPath, imageView);
            } else {
                // A slot without a photo is shown as a light grey box.
                imageView.setBackgroundColor(Color.LTGRAY);
            }
            // Selecting the first slot's view lets getSelectedPhotoSlot and canDeleteSlot answer
            // before any tap.
            if (i == 0 && gestureImageView == null) gestureImageView = imageView;
        }
        // Texts are added after the photos, so FrameLayout draws them on top.
        for (int i = 0; template != null && i < template.texts.size(); i++) {
            addCaptionView(template.texts.get(i));
        }
        // Only a page whose getMonth is not null gets a title and, in dispatchDraw, a day grid.
        Calendar month = page.getMonth();
        if (month != null) {
            monthTitle = new TextView(getContext());
            // Full month name and four-digit year, in the device's first locale.
            monthTitle.setText(new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().getLocales().get(0)).format(month.getTime()));
            monthTitle.setGravity(Gravity.CENTER);
            monthTitle.setTextColor(Color.BLACK);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = Math.round(0.58f * pageHeight());
            addView(monthTitle, params);
        }
        // The flags are set before the listeners run, so a listener sees the page as loaded.
        isLoaded = true;
        isDirty = false;
        if (callback != null) callback.onPageRendered(this);
        if (onPageLoaded != null) onPageLoaded.onPageLoaded(this);
        if (interactionListener != null) interactionListener.onPageChanged(this);
    }

    /** The text of a text slot, over its place; tapping it asks the editor for the text. */
    private void addCaptionView(PhotoSlot slot) {
        // A slot with no caption shows an empty text.
        CALCaption caption = page.getCaption(slot.slotName);
        TextView textView = new TextView(getContext());
        textView.setTag(slot.slotName);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setText(caption == null ? "" : caption.getText());
        RectF rect = slotRect(slot);
        LayoutParams params = new LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
        params.leftMargin = Math.round(rect.left);
        params.topMargin = Math.round(rect.top);
        addView(textView, params);
        captionViews.put(slot.slotName, textView);
        textView.setOnClickListener(v -> {
            // captionEditable and deletePageMode are read at click time, not when the view is
            // made.
            if (editListener != null && captionEditable && !deletePageMode) editListener.onTextEditRequested(this, new SlotEvent(slot.slotName));
        });
    }

    /**
     * Shared by all slot views; the tapped view is selected before the editor is told.
     */
    private final CALImageTouchView.TapListener tapListener = new CALImageTouchView.TapListener() {
        @Override
        public void onTapped(CALImageTouchView view) {
            if (editListener == null) return;
            selectSlot(view);
            editListener.onSlotTapped(CALPageView.this, view, page.getPhoto((String) view.getTag()) != null, true);
        }

        @Override
        public void onDoubleTapped(CALImageTouchView view) {
            if (editListener != null) editListener.onPageDoubleClicked(CALPageView.this, view);
        }
    };

    /**
     * Unlike the frame overload, this one leaves enlargement and the foreground untouched and also
     * keeps the load listener and cover flag.
     */
    public void setPage(CALPage page, int width, int height, PageLoadListener listener, boolean load, boolean isCover) {
        setPage(page, page.project == null ? 0 : page.project.pages.indexOf(page));
        baseWidth = width;
        baseHeight = height;
        onPageLoaded = listener;
        this.isCover = isCover;
        if (load) loadPage();
    }

    public void setSize(int width, int height) {
        // Changes only the fallback size; views already built keep their positions until the next
        // load.
        baseWidth = width;
        baseHeight = height;
    }

    public int getPageWidth() {
        return pageWidth();
    }

    public int getPageHeight() {
        return pageHeight();
    }

    /** Lays the page out again at its size. */
    public void layoutChildren() {
        // Builds children only when not loaded; an already loaded page keeps its old pixel
        // positions, so a resize needs redraw instead.
        if (!isLoaded) loadPage();
        requestLayout();
    }

    public void refresh() {
        // This and the next three methods all end in redraw, a full rebuild.
        redraw();
    }

    public void reloadPage() {
        redraw();
    }

    public void reloadLayout() {
        redraw();
    }

    public void refreshProfile() {
        redraw();
    }

    public void refreshImageViews() {
        // Recomputes each photo view's matrix without rebuilding the views.
        for (ImageView view : slotViews.values()) ((CALImageTouchView) view).updateMatrix();
    }

    /** Keeps how each photo now sits in its slot (moved, zoomed, turned, flipped, filtered) in the page. */
    public void saveImageState() {
        for (ImageView view : slotViews.values()) {
            CALPhoto photo = page.getPhoto((String) view.getTag());
            if (photo != null) {
                // Every slot holding a photo is marked edited, not only the one touched.
                photo.setEditInfo(((CALImageTouchView) view).meta);
                photo.edited = true;
            }
        }
        page.dirty = true;
        cachedBitmap = null;
    }

    public void refreshSlot(String slotName) {
        // Only a text or a photo's edit info is updated; the photo image itself is not reloaded,
        // and an unknown name changes nothing else.
        cachedBitmap = null;
        TextView textView = captionViews.get(slotName);
        if (textView != null) {
            CALCaption caption = page.getCaption(slotName);
            textView.setText(caption == null ? "" : caption.getText());
        } else if (slotViews.get(slotName) != null) {
            CALPhoto photo = page.getPhoto(slotName);
            ((CALImageTouchView) slotViews.get(slotName)).setImageMeta(photo == null ? new CALPhotoEditHelperBase.ImageMeta() : photo.getEditInfo());
        }
    }

    public void refreshAllCaptions() {
        for (String slotName : captionViews.keySet()) refreshSlot(slotName);
    }

    public View getSlotView(String slotName) {
        return slotName == null ? null : slotViews.get(slotName);
    }

    public PhotoSlot getCaptionSlot(String slotName) {
        return page.getTemplate() == null ? null : page.getTemplate().getTextSlot(slotName);
    }

    public TextView getDefaultOneCaptionEditView() {
        // The first in HashMap order, not layout order, so with several texts the choice is not
        // fixed.
        return captionViews.isEmpty() ? null : captionViews.values().iterator().next();
    }

    /** Marks the text slot being edited with a frame. */
    public void setSpineFocus(String slotName) {
        spineFocus = slotName;
        for (TextView view : captionViews.values()) {
            // A null or unknown name clears the frame from every text, as resource 0 removes the
            // background.
            view.setBackgroundResource(view.getTag().equals(slotName) ? R.drawable.cal_caption_focus : 0);
        }
    }

    public void selectSlot(View slotView) {
        // The view must be a CALImageTouchView; invalidate redraws the page with the new
        // selection.
        gestureImageView = (CALImageTouchView) slotView;
        invalidate();
    }

    public PhotoSlot getSelectedPhotoSlot() {
        return gestureImageView == null ? null : gestureImageView.getPhotoSlot();
    }

    public PhotoSlot getCurrentPhotoSlot() {
        return getSelectedPhotoSlot();
    }

    public boolean isSlotAdded(String slotName) {
        return slotName != null && page.isSlotFilled(slotName);
    }

    public boolean canDeleteSlot() {
        return gestureImageView != null && isSlotAdded((String) gestureImageView.getTag());
    }

    /** Whether the slot reaches an edge of the page (its photo is printed past the trim). */
    public boolean isBleeding(String slotName) {
        PhotoSlot slot = page.getPhotoSlot(slotName);
        // x 0 or a slot reaching 1 gives true; x 0.05, width 0.9, y 0.1, height 0.8 stays inside
        // and gives false.
        return slot != null && (slot.x <= 0 || slot.y <= 0 || slot.x + slot.width >= 1 || slot.y + slot.height >= 1);
    }

    /** Takes the photo out of the slot. */
    public void removeSlot(PhotoSlot slot, CALImageTouchView view, boolean refresh) {
        if (slot == null) return;
        // Removes every photo with that slot id; with refresh false the views still show it until
        // the next redraw.
        page.photos.removeIf(photo -> photo.slotId.equals(slot.slotName));
        page.dirty = true;
        if (refresh) redraw();
    }

    public void applyTemplate(PhotoSourceProvider template) {
        setPageSource(template);
    }

    public void applyPage(CALPage page, boolean load) {
        // The load flag does not matter, it always redraws; pageIndex and the page's view
        // reference stay as they were, so use setPage when those must follow.
        this.page = page;
        redraw();
    }

    /** An editable page takes touches, and its photos are moved and zoomed. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        touchEnabled = editable;
        for (ImageView view : slotViews.values()) ((CALImageTouchView) view).gesturesEnabled = editable;
    }

    public void setEnlarged() {
        // Flips the state, so two calls bring the page back.
        toggleEnlarge();
    }

    public void setIsEditingCaption(boolean editing) {
        editingCaption = editing;
    }

    public void setDeletePageMode(boolean deleteMode) {
        deletePageMode = deleteMode;
    }

    public void setCaptionEditable(boolean editable) {
        captionEditable = editable;
    }

    public void setIsDrawFocusBorder(boolean focus) {
        drawFocus = focus;
        invalidate();
    }

    public void setRearLogoShown(boolean shown) {
        // Sets the page's flag and redraws.
        setRearLogoVisible(shown);
    }

    /** The lines a text slot holds: one line a twentieth of the page's height. */
    public int getSocialCaptionCommentsMaxLineCount() {
        PhotoSlot slot = getCaptionSlot("caption");
        // Height 0.12 gives 2.4, so 2 lines; height 0.02 gives 0.4, rounded to 0 and raised to 1;
        // no "caption" slot gives 1.
        return slot == null ? 1 : Math.max(1, Math.round(slot.height * 20));
    }

    /** The text size of the page's texts, in pixels. */
    public float getSocialCaptionCommentsFontSize() {
        TextView view = getDefaultOneCaptionEditView();
        // Read from the first text in captionViews; 0 when the page has no texts.
        return view == null ? 0 : view.getTextSize();
    }

    /** Texts on a cover are white over a dark page, black over a light one. */
    public static void getProperCaptionColorForCover(CALPageView pageView, CALPage page) {
        int color = page.getBackgroundColor();
        // (200, 200, 200) weighs 200 and gets black; (30, 60, 90) weighs about 54 and gets white.
        // Only the texts now built change; a later loadPage makes them black again.
        boolean dark = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 < 128;
        for (TextView view : pageView.captionViews.values()) view.setTextColor(dark ? Color.WHITE : Color.BLACK);
    }

    /**
     * Three overloads take a listener, so passing a bare null needs a cast to pick one.
     */
    public void setPhotoBookListener(PageEditListener listener) {
        editListener = listener;
    }

    public void loadContent() {
        // This and refreshContent rebuild at once without clearing isLoaded, to the same effect as
        // redraw.
        loadPage();
    }

    public void refreshContent() {
        loadPage();
    }

    public void redraw() {
        // isLoaded is false only while loadPage runs, which sets it back.
        isLoaded = false;
        loadPage();
    }

    public void clearCache() {
        cachedBitmap = null;
    }

    /** The days of a month page in a seven-column grid, Sunday first; checked holidays in red. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the days are painted over them.
        super.dispatchDraw(canvas);
        Calendar month = page == null ? null : page.getMonth();
        if (month == null) return;
        HashSet<Integer> holidays = page.getHolidayDays();
        // first is the weekday column, Sunday 0, of the day the Calendar holds, so getMonth must
        // point at the month's first day for the grid to line up.
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH), first = month.get(Calendar.DAY_OF_WEEK) - 1;
        // At 700 x 1000: cells 100 wide, grid from 660, rows about 56.7 high; a month starting
        // Wednesday puts day 1 in cell 3 at (350, about 700), and six rows fit the last cell, 6 +
        // 30.
        float cellW = pageWidth() / 7f, top = GRID_TOP * pageHeight(), cellH = (pageHeight() - top) / 6f;
        dayPaint.setTextSize(cellH * 0.5f);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        for (int day = 1; day <= days; day++) {
            int cell = first + day - 1;
            // The holiday set holds day numbers of the month and must not be null.
            dayPaint.setColor(holidays.contains(day) ? Color.RED : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), (cell % 7 + 0.5f) * cellW, top + (cell / 7 + 0.7f) * cellH, dayPaint);
        }
    }

    /** A picture of the page at its base size, kept until the page changes. */
    public Bitmap getCachedBmpOfView() {
        if (cachedBitmap == null) {
            // At least 1 pixel each way, since Bitmap.createBitmap rejects a zero size.
            int w = Math.max(1, pageWidth()), h = Math.max(1, pageHeight());
            if (!isLoaded) loadPage();
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // Lays out only a view that never was, so a shown page keeps its place.
            if (getWidth() == 0) layout(0, 0, w, h);
            cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            draw(new Canvas(cachedBitmap));
        }
        return cachedBitmap;
    }

    public void onChildTouched(View child, boolean isLeftTouch, boolean isRightTouch) {
        // The child must be a CALImageTouchView; it also becomes the selected view.
        touchedImage = (CALImageTouchView) child;
        gestureImageView = touchedImage;
        if (interactionListener != null) interactionListener.onPageClicked(this, child, isLeftTouch, isRightTouch);
    }

    public boolean isLeftTouch(int x, int y) {
        // At width 1000, x 499 is left and x 500 right; exactly one of the pair is true.
        return x < pageWidth() / 2;
    }

    public boolean isRightTouch(int x, int y) {
        return x >= pageWidth() / 2;
    }

    public CALImageTouchView findImageAt(int x, int y) {
        // Returns the first photo view in child order whose box holds the point; texts and the
        // title are skipped, and x and y are in this view's coordinates.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CALImageTouchView && x >= child.getX() && x < child.getX() + child.getWidth()
                    && y >= child.getY() && y < child.getY() + child.getHeight()) {
                return (CALImageTouchView) child;
            }
        }
        return null;
    }

    public boolean hasSlot(String slotName) {
        return slotName != null && page.getPhotoSlot(slotName) != null;
    }

    public boolean isMultiSlot() {
        return page.isMultiPhoto();
    }

    /** Whether a photo has fewer pixels than its slot needs in print. */
    public boolean hasWarning() {
        PhotoSourceProvider template = page.getTemplate();
        for (int i = 0; template != null && i < template.slots.size(); i++) {
            BookPhoto photo = page.getBookPhoto(template.slots.get(i).slotName);
            // Needed pixels are slot width x 11 inches x the product's PPI: a 0.5 slot at 300 PPI
            // needs 1650, so a 1200-pixel photo warns; photos of unknown width 0 are skipped and
            // height is not checked.
            if (photo != null && photo.width > 0 && photo.width < template.slots.get(i).width * PAGE_INCHES * CalendarProductConfig.narmailPhotoPPI()) {
                return true;
            }
        }
        return false;
    }

    public CALImageTouchView getM_gesture_imageView() {
        return gestureImageView;
    }

    public void setM_gesture_imageView(CALImageTouchView imageView) {
        gestureImageView = imageView;
    }

    public void setPhotoBookListener(PageInteractionListener listener) {
        interactionListener = listener;
    }

    public void setPhotoBookListener(PhotoBookListener listener) {
        photoBookListener = listener;
    }

    /**
     * Sets the PageTouchListener told by each loadPage.
     */
    public void setPageLoadingListener(PageTouchListener listener) {
        callback = listener;
    }

    /** Lays the page out with another template. */
    public void setPageSource(PhotoSourceProvider source) {
        // The page takes the new template first, then the whole view is rebuilt from it.
        page.applyTemplate(source);
        redraw();
    }

    public void setRearLogoVisible(boolean visible) {
        page.logoShown = visible;
        redraw();
    }

    public void toggleEnlarge() {
        page.setEnlarged(!page.isEnlarged());
        redraw();
    }
}
