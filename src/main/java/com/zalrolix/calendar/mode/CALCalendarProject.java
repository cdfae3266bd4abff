package com.zalrolix.calendar.mode;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

import lb.HolidayData;
import overlay.PageOverlay;
import photos.BookPhoto;
import product.ProductSku;
import storage.BookDatabase;

/**
 * A calendar being made: its size (slot), first month, design, photos, pages and holidays. It is
 * kept as JSON in its BookDatabase row.
 */
public class CALCalendarProject {
    /** Hears when pages change. */
    public interface PageEventListener {
        void onPagesUpdated(ArrayList<CALPage> pages);
    }

    public long id = -1;
    public String uuid = UUID.randomUUID().toString();
    public String status;
    public String locale;
    public String bookName;
    public ProductSku slot;
    public ProductSku originSlot;
    public CALStartDate startDate;
    public CALStartDate originStartDate;
    public HolidayData holidays;
    public HolidayData originHolidays;
    public JSONObject holidaySlotJson;
    public String sizeCode;
    public String sizeId;
    public int monthCount;
    public int maxPhotos;
    public JSONObject designData;
    public JSONObject pagesData;
    /** The saved JSON this project was read from; null when its row held none. */
    public JSONObject content;
    public Source sourceType = Source.Local;
    public boolean updateRealCartData;
    public long lastModifyTime;
    public final ArrayList<Object> upsellItems = new ArrayList<>();
    public final ArrayList<BookPhoto> photos = new ArrayList<>();
    public ArrayList<CALPage> pages = new ArrayList<>();
    /** Months the calendar starts after its start date; whether its cover is foil; whether its title was typed (not the cover's). */
    public int monthOffset;
    public boolean hasFoil;
    public boolean hasCustomTitle;
    public boolean isPremium;
    /** The page being worked on, and the one a photo or a layout is being picked for. */
    public transient CALPage currentPage;
    public transient CALPage selectedPage;
    public boolean isSelfService;
    public boolean isLocked;
    public String dimensionVersion;
    public transient PageOverlay overlay;

    public CALCalendarProject(ProductSku sku, CALStartDate startDate, JSONObject designData, JSONObject pagesData) {
        setSku(sku);
        this.startDate = startDate;
        this.designData = designData;
        this.pagesData = pagesData;
    }

    public void setSku(ProductSku sku) {
        slot = sku;
        monthCount = sku.monthCount;
        maxPhotos = sku.pageCount;
        sizeCode = sku.code;
        sizeId = sku.productKey;
    }

    public void setStartDate(CALStartDate startDate) {
        this.startDate = startDate;
    }

    public void setOriginSlot(ProductSku sku) {
        originSlot = sku;
    }

    public void setOriginStartDate(CALStartDate date) {
        originStartDate = date;
    }

    public boolean dirty;
    /** A calendar is one page wide, its covers apart: no cover spread, no wide book, no single page, no text-only layouts. */
    public boolean hasCoverSpread;
    public boolean isWideBook;
    public boolean isSinglePage;
    public boolean allowTextLayouts;
    public String bookId;

    public int getPageCount() {
        return pages.size();
    }

    /** The pages a calendar prints (its inside covers are blank). */
    public int getActivePageCount() {
        int count = 0;
        for (CALPage page : pages) {
            if (page.pageType != CALPage.PageType.CoverFrontBack && page.pageType != CALPage.PageType.CoverRearBack) count++;
        }
        return count;
    }

    public CALPage getRearCoverPage() {
        for (CALPage page : pages) {
            if (page.pageType == CALPage.PageType.CoverRear) return page;
        }
        return null;
    }

    public String getProductCode() {
        return sizeCode;
    }

    /** The calendar's line in the cart. */
    public String getLineId() {
        return uuid;
    }

    public void setTitle(String title) {
        bookName = title;
    }

    public void updatePage(CALPage page, int index) {
        if (page == null || index < 0 || index >= pages.size()) return;
        replacePage(page, index);
        save();
    }

    public CALPage getFrontCoverPage() {
        for (CALPage page : pages) {
            if (page.isFrontCover()) return page;
        }
        return null;
    }

    public void replacePage(CALPage page, int index) {
        page.project = this;
        pages.set(index, page);
    }

    public void removePage(CALPage page) {
        pages.remove(page);
    }

    public void saveProject() {
        save();
        dirty = false;
    }

    /** Paints both covers with the background. */
    public void setCoverBackground(PageOverlay overlay) {
        for (CALPage page : pages) {
            if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
                page.setBackground(overlay);
                page.refresh();
            }
        }
    }


    public CALPage getSelectedPage() {
        return selectedPage;
    }

    public CALPage getCurrentPage() {
        return currentPage;
    }

    public void setOverlay(PageOverlay overlay) {
        this.overlay = overlay;
    }

    /** Redraws every page that has a view. */
    public void refreshPages() {
        for (CALPage page : pages) page.refresh();
    }

    public CALPage getPage(int index) {
        return index < 0 || index >= pages.size() ? null : pages.get(index);
    }

    public ArrayList<BookPhoto> getPhotos() {
        return photos;
    }

    public int getMaxPhotoCount() {
        return maxPhotos;
    }

    /** Adds a picked photo; the row keeps the selection, so a calendar left in the picker can be continued. */
    public BookPhoto addPhoto(String localPath, Photo photo, Source source) {
        BookPhoto bookPhoto = new BookPhoto(localPath, photo, source);
        bookPhoto.projectUuid = uuid;
        photos.add(bookPhoto);
        save();
        return bookPhoto;
    }

    public BookPhoto findPhoto(String photoId) {
        for (BookPhoto photo : photos) {
            if (photo.id != null && photo.id.equals(photoId)) return photo;
        }
        return null;
    }

    public void removePhoto(BookPhoto photo) {
        photos.remove(photo);
        save();
    }

    /** Lays the photos out on fresh pages when there are none yet, then saves. */
    public void prepareSave() {
        if (pages.isEmpty()) {
            pages = PageFactory.getInstance().createPages(this);
        }
        save();
    }

    /**
     * Writes the project into its row; values left unset while editing (size, first month,
     * holidays) fall back to the ones kept from before.
     */
    public void save() {
        if (slot == null) slot = originSlot;
        if (startDate == null) startDate = originStartDate;
        if (holidays == null) holidays = originHolidays;
        try {
            content = toJson();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put("content", content.toString());
        values.put("last_modify_time", System.currentTimeMillis());
        if (status != null) values.put("status", status);
        BookDatabase.getInstance().dbHelper.getWritableDatabase().update("photobook", values, "uuid = ?", new String[]{uuid});
    }

    public JSONObject toJson() throws JSONException {
        JSONArray photoArray = new JSONArray();
        for (BookPhoto photo : photos) photoArray.put(photo.toJson());
        JSONArray pageArray = new JSONArray();
        for (CALPage page : pages) pageArray.put(page.toJson());
        JSONObject json = new JSONObject().put("uuid", uuid).put("sku", slot.toJson()).put("locale", locale).put("name", bookName)
                .put("design", designData).put("pages_data", pagesData).put("photos", photoArray).put("pages", pageArray)
                .put("source", sourceType.name()).put("status", status).put("foil", hasFoil).put("custom_title", hasCustomTitle);
        if (startDate != null) json.put("start_year", startDate.year).put("start_month", startDate.month);
        if (holidays != null) json.put("holidays", holidays.toJsonString());
        if (holidaySlotJson != null) json.put("holiday_slot", holidaySlotJson);
        return json;
    }

    /** The project of a row; with no content only its id and uuid are known. */
    public static CALCalendarProject fromRow(long id, String uuid, String text) {
        JSONObject json = null;
        try {
            json = TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (JSONException ignored) {
        }
        ProductSku sku = json != null && json.optJSONObject("sku") != null ? ProductSku.fromJson(json.optJSONObject("sku")) : new ProductSku();
        CALCalendarProject project = new CALCalendarProject(sku, null, null, null);
        project.id = id;
        project.uuid = uuid;
        project.content = json;
        if (json == null) return project;
        if (json.has("start_year")) project.startDate = new CALStartDate(json.optInt("start_year"), json.optInt("start_month"));
        project.locale = json.optString("locale", null);
        project.bookName = json.optString("name", null);
        project.status = json.optString("status", null);
        project.hasFoil = json.optBoolean("foil");
        project.hasCustomTitle = json.optBoolean("custom_title");
        project.designData = json.optJSONObject("design");
        project.pagesData = json.optJSONObject("pages_data");
        project.sourceType = Source.valueOf(json.optString("source", Source.Local.name()));
        project.holidaySlotJson = json.optJSONObject("holiday_slot");
        if (json.has("holidays")) project.holidays = HolidayData.fromJsonString(json.optString("holidays"));
        JSONArray photoArray = json.optJSONArray("photos");
        for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
            project.photos.add(BookPhoto.fromJson(photoArray.optJSONObject(i), uuid));
        }
        JSONArray pageArray = json.optJSONArray("pages");
        for (int i = 0; pageArray != null && i < pageArray.length(); i++) {
            project.pages.add(CALPage.fromJson(pageArray.optJSONObject(i), project));
        }
        return project;
    }
}
