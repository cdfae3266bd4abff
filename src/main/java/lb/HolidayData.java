/*
 * Keeps calendar holiday groups and their items in an insertion-ordered map. It builds that map
 * from the server's title-to-list JSON or from its own saved JSON, and writes it back in the saved
 * form. mergeFrom copies checked flags from another instance onto matching groups and items.
 * toJsonString and fromJsonString round-trip order and every flag. Groups compare and hash by
 * title alone, so the map holds at most one group per title.
 */
package lb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The holidays and events a calendar prints, in groups: the server's holiday lists and the user's
 * own events (the default group). A group is known by its title.
 */
public class HolidayData {
    public static final String DEFAULT_GROUP_NAME = "My Events";
    /**
     * A single shared instance whose map is public and mutable, so anything put into it is seen by
     * every user of EMPTY.
     */
    public static final HolidayData EMPTY = new HolidayData();
    /**
     * Keys compare by title only, so a group's title must not change while it is a key, or get and
     * put no longer find it.
     */
    public final LinkedHashMap<HolidayGroup, List<HolidayItem>> groupItems = new LinkedHashMap<>();

    public static class HolidayGroup {
        public String title;
        public int order;
        public boolean checked;
        public boolean isHoliday;
        public boolean expandable;

        public HolidayGroup(String title, int order, boolean checked, boolean isHoliday, boolean expandable) {
            this.title = title;
            this.order = order;
            this.checked = checked;
            this.isHoliday = isHoliday;
            this.expandable = expandable;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof HolidayGroup && Objects.equals(title, ((HolidayGroup) o).title);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(title);
        }
    }

    public static class HolidayItem {
        public String title;
        /** yyyy-MM-dd */
        public String date;
        public boolean checked;
        public boolean isHoliday;

        public HolidayItem(String title, String date, boolean checked, boolean isHoliday) {
            this.title = title;
            this.date = date;
            this.checked = checked;
            this.isHoliday = isHoliday;
        }

        public Date getDate() {
            try {
                // A new formatter per call, so no SimpleDateFormat is shared across threads; being
                // lenient, it reads "2024-02-30" as 1 March 2024, while "" throws ParseException
                // and gives null.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            } catch (ParseException e) {
                return null;
            }
        }

        /** The date as the user's locale writes it. */
        public String getSubtitle() {
            Date d = getDate();
            // An unparsable date, such as the empty string optString gives for a missing field, is
            // shown as stored instead of formatted.
            return d == null ? date : DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
        }
    }

    /** The groups, the user's events first, then by order. */
    public ArrayList<HolidayGroup> getGroups() {
        ArrayList<HolidayGroup> groups = new ArrayList<>(groupItems.keySet());
        // List.sort is stable, so groups with equal order keep the map's insertion order; the
        // default group comes first only when its order is the smallest.
        groups.sort((a, b) -> Integer.compare(a.order, b.order));
        return groups;
    }

    public HolidayGroup getDefaultGroup() {
        for (HolidayGroup group : groupItems.keySet()) {
            if (DEFAULT_GROUP_NAME.equals(group.title)) return group;
        }
        return null;
    }

    /** The user's own events. */
    public List<HolidayItem> getItems() {
        HolidayGroup group = getDefaultGroup();
        // For an existing group this is the map's own list, so edits change this data; the empty
        // list for a missing group is not stored, so additions to it are lost.
        return group == null ? new ArrayList<>() : groupItems.get(group);
    }

    /** Server groups: {"title": [{"name", "date"}...]} in server order, each group and item checked as given. */
    public static HolidayData fromJson(JSONObject json, boolean checked) {
        HolidayData data = new HolidayData();
        int order = 0;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String title = keys.next();
            JSONArray array = json.optJSONArray(title);
            List<HolidayItem> items = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                items.add(new HolidayItem(item.optString("name"), item.optString("date"), checked, true));
            }
            // Example: {"A":[...],"B":[]} gives group A with order 0 and group B with order 1 and
            // an empty list; every group and item is marked holiday, and no group is expandable.
            data.groupItems.put(new HolidayGroup(title, order++, checked, true, false), items);
        }
        return data;
    }

    /** Keeps the choices made in old for the groups and dates both know. */
    public void mergeFrom(HolidayData old) {
        for (HolidayGroup group : groupItems.keySet()) {
            for (HolidayGroup oldGroup : old.groupItems.keySet()) {
                // Each group here takes checked from the old group with the same title; groups
                // only in old are dropped, and groups only here keep their own flags.
                if (!oldGroup.equals(group)) continue;
                group.checked = oldGroup.checked;
                for (HolidayItem item : groupItems.get(group)) {
                    for (HolidayItem oldItem : old.groupItems.get(oldGroup)) {
                        // An item needs both date and title equal to take the old flag; if several
                        // old items match, the last one in the old list wins.
                        if (oldItem.date.equals(item.date) && oldItem.title.equals(item.title)) item.checked = oldItem.checked;
                    }
                }
            }
        }
    }

    public String toJsonString() {
        JSONArray groups = new JSONArray();
        try {
            for (HolidayGroup group : getGroups()) {
                JSONArray items = new JSONArray();
                for (HolidayItem item : groupItems.get(group)) {
                    items.put(new JSONObject().put("name", item.title).put("date", item.date).put("checked", item.checked)
                            .put("holiday", item.isHoliday));
                }
                groups.put(new JSONObject().put("title", group.title).put("order", group.order).put("checked", group.checked)
                        .put("holiday", group.isHoliday).put("expandable", group.expandable).put("items", items));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return groups.toString();
    }

    public static HolidayData fromJsonString(String text) {
        HolidayData data = new HolidayData();
        try {
            JSONArray groups = new JSONArray(text);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                List<HolidayItem> items = new ArrayList<>();
                // A missing items array, a non-object element or text that is not a JSON array
                // makes the whole read return null rather than EMPTY.
                JSONArray array = g.getJSONArray("items");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    items.add(new HolidayItem(item.optString("name"), item.optString("date"), item.optBoolean("checked"), item.optBoolean("holiday")));
                }
                // Missing fields fall back to "", 0 and false. A later group with an already-seen
                // title replaces the earlier one's items, but the map keeps the earlier key, with
                // its order and flags.
                data.groupItems.put(new HolidayGroup(g.optString("title"), g.optInt("order"), g.optBoolean("checked"),
                        g.optBoolean("holiday"), g.optBoolean("expandable")), items);
            }
        } catch (JSONException e) {
            return null;
        }
        return data;
    }
}
