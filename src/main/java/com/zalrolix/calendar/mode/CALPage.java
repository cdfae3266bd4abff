package com.zalrolix.calendar.mode;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.zalrolix.calendar.view.CALPageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lb.HolidayData;
import overlay.PageOverlay;
import photos.BookPhoto;

/** One page of a calendar: a cover, an inside cover or a month, laid out by a template. */
public class CALPage {
    public enum PageType {
        Page, CoverFront, CoverRear, CoverFrontBack, CoverRearBack
    }

    /** Whether the photos keep their slots (Normal) or take the page's whole width (Enlarged). */
    public enum LayoutMode {
        Normal("normal"), Enlarged("enlarged");

        public final String value;

        LayoutMode(String value) {
            this.value = value;
        }

        public static LayoutMode fromString(String value) {
            return Enlarged.value.equals(value) ? Enlarged : Normal;
        }
    }

    public PageType pageType = PageType.Page;
    public String pageId = UUID.randomUUID().toString();
    public String templateId;
    /** The month printed on the page, counted from the calendar's first month; -1 on covers. */
    public int month = -1;
    public LayoutMode layoutMode = LayoutMode.Normal;
    public boolean locked;
    public boolean logoShown = true;
    public boolean needsRefresh;
    public final ArrayList<CALPhoto> photos = new ArrayList<>();
    /** The page's texts, one a text slot of its template; the cover's dedication apart. */
    public final ArrayList<CALCaption> captions = new ArrayList<>();
    public CALCaption dedicationCaption;
    public boolean hasDedication;
    public boolean profileShown;
    public String backCoverPreference;
    public boolean dirty;
    /** The background picked for this page (a cover's is the calendar's cover background); null paints the design's. */
    public PageOverlay backgroundOverlay;
    public transient CALCalendarProject project;
    public transient WeakReference<CALPageView> pageViewRef;
    /** The page's theme (a name of the product's overlays), or null. */
    public String theme;
    /** Flags of a page made to preview another layout (the cover picker). */
    public transient boolean isRecommended, isPaid, changed, merged, updating;

    public CALPage(PageType pageType, String templateId, int month, CALCalendarProject project) {
        this.pageType = pageType;
        this.templateId = templateId;
        this.month = month;
        this.project = project;
    }

    public PhotoSourceProvider getTemplate() {
        return TemplateManager.getInstance().getTemplate(project, templateId);
    }

    public void setProject(CALCalendarProject project) {
        this.project = project;
    }

    public void setBook(CALCalendarProject project) {
        this.project = project;
    }

    /** The photo placed in the slot (with its book photo), or null. */
    public CALPhoto getPhoto(String slotName) {
        for (CALPhoto photo : photos) {
            if (photo.slotId.equals(slotName)) {
                photo.photoInfo = project.findPhoto(photo.photoId);
                return photo;
            }
        }
        return null;
    }

    /** The book photo in the slot, or null. */
    public BookPhoto getBookPhoto(String slotName) {
        CALPhoto photo = getPhoto(slotName);
        return photo == null ? null : photo.photoInfo;
    }

    public boolean hasPhotos() {
        return !photos.isEmpty();
    }

    public boolean isSlotFilled(String slotName) {
        return getPhoto(slotName) != null;
    }

    /** The template's photo slots. */
    public ArrayList<PhotoSlot> getPhotoSlots() {
        PhotoSourceProvider template = getTemplate();
        return template == null ? new ArrayList<>() : template.slots;
    }

    public boolean hasSlot(String slotName) {
        PhotoSourceProvider template = getTemplate();
        return template != null && (template.getSlot(slotName) != null || template.getTextSlot(slotName) != null);
    }

    /** The texts of the page, one for each text slot of its template (an empty one where none was written). */
    public ArrayList<CALCaption> getCaptions() {
        PhotoSourceProvider template = getTemplate();
        if (isDedicationPage()) {
            ArrayList<CALCaption> dedication = new ArrayList<>();
            if (dedicationCaption != null) dedication.add(dedicationCaption);
            return dedication;
        }
        for (int i = 0; template != null && i < template.texts.size(); i++) {
            String slotName = template.texts.get(i).slotName;
            if (getCaption(slotName) == null) captions.add(new CALCaption(slotName, 0, this));
        }
        return captions;
    }

    public CALCaption getCaption(String slotName) {
        if ("dedication".equals(slotName)) return dedicationCaption;
        for (CALCaption caption : captions) {
            if (caption.slotName.equals(slotName)) return caption;
        }
        return null;
    }

    public CALCaption getCaptionByType(int type) {
        for (CALCaption caption : getCaptions()) {
            if (caption.type == type) return caption;
        }
        return null;
    }

    /** Whether the page prints one text in its own place. */
    public boolean isSpecialCaption() {
        return getCaptionByType(CALCaption.TYPE_SPECIAL) != null;
    }

    public void removeCaptions() {
        captions.clear();
        notifyChanged();
    }

    /** The cover's dedication; the caption editor makes it when it is first written. */
    public CALCaption getDedicationCaption() {
        return dedicationCaption;
    }

    /** A page whose layout has a place for a dedication (the front cover's). */
    public boolean isDedicationPage() {
        PhotoSourceProvider template = getTemplate();
        return template != null && template.getTextSlot("dedication") != null;
    }

    /** A calendar has no sentiment pages (a book's one-text spreads). */
    public boolean isSentimentPage() {
        return false;
    }

    public CALCaption getSentimentSlot(String slotName) {
        return null;
    }

    public boolean isMaskMode() {
        return false;
    }

    /** A layout of texts only. */
    public boolean isTextLayout() {
        PhotoSourceProvider template = getTemplate();
        return template != null && template.isTextOnly();
    }

    /** Covers are laid out on their own, without a month grid below. */
    public boolean isCoverLayout() {
        return pageType != PageType.Page;
    }

    /** Makes sure each text slot has its caption before the texts are edited. */
    public void prepareForTextEdit() {
        getCaptions();
    }

    /** Draws the page's view again after its background changed. */
    public void applyChanges() {
        refresh();
    }

    /** The page changed: its view is drawn again. */
    public void notifyChanged() {
        dirty = true;
        refresh();
    }

    /** A copy of the page's content (photos, texts, layout) to go back to. */
    public CALPage copy() {
        try {
            CALPage copy = fromJson(toJson(), project);
            copy.pageViewRef = pageViewRef;
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first day of the page's month; null on covers. */
    public Calendar getMonth() {
        if (month < 0 || project == null || project.startDate == null) return null;
        Calendar calendar = project.startDate.toCalendar();
        calendar.add(Calendar.MONTH, month);
        return calendar;
    }

    /** The days of the page's month that are checked holidays or events. */
    public HashSet<Integer> getHolidayDays() {
        HashSet<Integer> days = new HashSet<>();
        Calendar month = getMonth();
        if (month == null || project.holidays == null) return days;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (List<HolidayData.HolidayItem> items : project.holidays.groupItems.values()) {
            for (HolidayData.HolidayItem item : items) {
                try {
                    Calendar date = Calendar.getInstance();
                    date.setTime(format.parse(item.date));
                    if (item.checked && date.get(Calendar.YEAR) == month.get(Calendar.YEAR) && date.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                        days.add(date.get(Calendar.DAY_OF_MONTH));
                    }
                } catch (ParseException ignored) {
                }
            }
        }
        return days;
    }

    public void setBackground(PageOverlay overlay) {
        backgroundOverlay = overlay;
    }

    public int getBackgroundColor() {
        if (backgroundOverlay != null) return backgroundOverlay.color;
        JSONObject design = project == null || project.designData == null ? null : project.designData.optJSONObject("design");
        return design == null ? Color.WHITE : Color.parseColor(design.optString("background_color", "#FFFFFF"));
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEnlarged() {
        return layoutMode == LayoutMode.Enlarged;
    }

    public void setEnlarged(boolean enlarged) {
        layoutMode = enlarged ? LayoutMode.Enlarged : LayoutMode.Normal;
    }

    public void setLayoutMode(LayoutMode mode) {
        layoutMode = mode;
    }

    public boolean isFrontCover() {
        return pageType == PageType.CoverFront;
    }

    public boolean isRearCover() {
        return pageType == PageType.CoverRear;
    }

    public boolean isEmpty() {
        return photos.isEmpty();
    }

    public boolean hasEditableImage() {
        return !photos.isEmpty();
    }

    /** Lays the page out with another template; its photos keep their order, as far as its slots go. */
    public void applyTemplate(PhotoSourceProvider template) {
        templateId = template.id;
        ArrayList<CALPhoto> kept = new ArrayList<>(photos);
        photos.clear();
        for (int i = 0; i < template.slots.size() && i < kept.size(); i++) {
            photos.add(new CALPhoto(template.slots.get(i).slotName, kept.get(i).photoId));
        }
    }

    /** Clears the preview flags. */
    public void reset() {
        isRecommended = isPaid = changed = false;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isTemplateApplied() {
        return templateId != null && getTemplate() != null;
    }

    public boolean isMultiPhoto() {
        PhotoSourceProvider template = getTemplate();
        return template != null && template.slots.size() > 1;
    }

    /** The calendar has no paid layouts. */
    public boolean supportsPremium() {
        return false;
    }

    public boolean hasBorder() {
        return false;
    }

    public boolean hasFoil() {
        PhotoSourceProvider template = getTemplate();
        return template != null && template.isFoil();
    }

    /** The page's height per unit of width. */
    public float getAspectRatio() {
        return helper.SlotSizeHelper.getInstance().getAspectRatio();
    }

    public PhotoSlot getPhotoSlot(String slotName) {
        PhotoSourceProvider template = getTemplate();
        return template == null ? null : template.getSlot(slotName);
    }

    /** The slot's box on a page of that size. */
    public android.graphics.RectF getZoomRect(String slotName, com.alnoro.wrenda.commonlibrary.model.SizeF pageSize, boolean enlarged) {
        PhotoSlot slot = getPhotoSlot(slotName);
        return new android.graphics.RectF(slot.x * pageSize.width, slot.y * pageSize.height, (slot.x + slot.width) * pageSize.width,
                (slot.y + slot.height) * pageSize.height);
    }

    /** A box on the slot's frame moved onto the page, both measured on a page 400dp wide. */
    public android.graphics.RectF toRastArea(android.graphics.RectF rect, CALPage page, String slotName) {
        float width = device.DeviceUtils.dipToPixels(com.alnoro.jallator.AppContext.getApplication(), 400f);
        android.graphics.RectF slot = page.getZoomRect(slotName, new com.alnoro.wrenda.commonlibrary.model.SizeF(width, width * page.getAspectRatio()), false);
        android.graphics.RectF area = new android.graphics.RectF(rect);
        area.offset(slot.left, slot.top);
        return area;
    }

    /** Moves the photos that show faces into the largest slots, the others after them in their order. */
    public void arrangePhotos(CALPage page, java.util.Map<String, ArrayList<android.graphics.RectF>> faceAreas, List<PhotoSlot> emptyCells, List<String> keptSlots) {
        PhotoSourceProvider template = page.getTemplate();
        if (faceAreas.isEmpty() || template == null) return;
        ArrayList<CALPhoto> ordered = new ArrayList<>(page.photos);
        ordered.sort((a, b) -> Boolean.compare(!faceAreas.containsKey(a.slotId), !faceAreas.containsKey(b.slotId)));
        ArrayList<PhotoSlot> slots = new ArrayList<>(template.slots);
        slots.sort((a, b) -> Float.compare(b.width * b.height, a.width * a.height));
        for (int i = 0; i < ordered.size() && i < slots.size(); i++) {
            if (keptSlots == null || !keptSlots.contains(ordered.get(i).slotId)) ordered.get(i).slotId = slots.get(i).slotName;
        }
    }

    public void removePhoto(CALPhoto photo) {
        photos.remove(photo);
    }

    /** Whether this copy of a calendar page leaves out photos the page holds. */
    public boolean checkPhotoLoss(Context context) {
        for (int i = 0; project != null && i < project.pages.size(); i++) {
            CALPage page = project.pages.get(i);
            if (page != this && page.pageId.equals(pageId)) return page.photos.size() > photos.size();
        }
        return false;
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
        refresh();
    }

    public void setTheme(overlay.PageOverlay overlay) {
        theme = overlay == null ? null : overlay.colorName;
        if (!updating) refresh();
    }

    public void clearTheme() {
        setTheme(null);
    }

    /** Redraws the page's view, if it has one. */
    public void refresh() {
        CALPageView view = pageViewRef == null ? null : pageViewRef.get();
        if (view != null) view.redraw();
    }

    public void refreshLayout() {
        refresh();
    }

    /** A view of this page, width x height, drawn at once when load is set. */
    public CALPageView createView(Context context, int width, int height, CALPageView.PageTouchListener callback, boolean load) {
        CALPageView view = CALPageView.allocPageViewByPageType(context, pageType);
        view.setPage(this, project == null ? 0 : project.pages.indexOf(this));
        view.baseWidth = width;
        view.baseHeight = height;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.callback = callback;
        if (load) view.loadPage();
        return view;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (CALPhoto photo : photos) array.put(photo.toJson());
        return new JSONObject().put("id", pageId).put("type", pageType.name()).put("template", templateId).put("month", month)
                .put("layout", layoutMode.value).put("theme", theme).put("locked", locked).put("logo", logoShown).put("photos", array)
                .put("captions", captionsJson()).put("dedication", dedicationCaption == null ? null : dedicationCaption.toJson())
                .put("profile", profileShown)
                .put("background", backgroundOverlay == null ? null : new JSONObject().put("name", backgroundOverlay.colorName).put("color", backgroundOverlay.color));
    }

    private JSONArray captionsJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (CALCaption caption : captions) array.put(caption.toJson());
        return array;
    }

    public static CALPage fromJson(JSONObject json, CALCalendarProject project) {
        CALPage page = new CALPage(PageType.valueOf(json.optString("type", PageType.Page.name())), json.optString("template"),
                json.optInt("month", -1), project);
        page.pageId = json.optString("id", page.pageId);
        page.layoutMode = LayoutMode.fromString(json.optString("layout"));
        page.locked = json.optBoolean("locked");
        page.theme = json.optString("theme", null);
        page.logoShown = json.optBoolean("logo", true);
        JSONArray array = json.optJSONArray("photos");
        for (int i = 0; array != null && i < array.length(); i++) {
            page.photos.add(CALPhoto.fromJson(array.optJSONObject(i)));
        }
        array = json.optJSONArray("captions");
        for (int i = 0; array != null && i < array.length(); i++) {
            page.captions.add(CALCaption.fromJson(array.optJSONObject(i), page));
        }
        JSONObject dedication = json.optJSONObject("dedication");
        if (dedication != null) {
            page.dedicationCaption = CALCaption.fromJson(dedication, page);
            page.hasDedication = true;
        }
        page.profileShown = json.optBoolean("profile");
        JSONObject background = json.optJSONObject("background");
        if (background != null) page.backgroundOverlay = new PageOverlay(background.optString("name"), background.optInt("color"));
        return page;
    }
}
