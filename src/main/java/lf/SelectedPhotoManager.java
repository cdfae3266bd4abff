/*
 * Holds the gallery's selection as an insertion-ordered set in static state and notifies listeners
 * when it changes. Mutators change the set under the class lock and call listeners afterwards, on
 * a copy of the listener list taken under that list's own lock, so callbacks run with neither lock
 * held. Reads such as isSelected and getSelectedGallerys also take the class lock.
 */
package lf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import model.GalleryBean;
import model.GallerySource;
import model.LoadStatus;
import model.PhotoSelectState;
import model.SelectedState;

/** The photos selected in the gallery, in the order they were picked, and who wants to know. */
public final class SelectedPhotoManager {
    public interface Listener {
        default void selectedChanged(GalleryBean bean) {
        }

        default void clearAllSelected() {
        }
    }

    public static final List<Listener> listeners = new ArrayList<>();
    /**
     * Membership follows the beans' equals and hashCode, and iteration gives the order in which
     * photos were picked.
     */
    public static final LinkedHashSet<GalleryBean> selectedItems = new LinkedHashSet<>();
    /** The list the current page shows. */
    public static List<? extends GalleryBean> currentGallerys = Collections.emptyList();
    /** At most this many photos may be selected; 0 or less means no limit. */
    public static int selectLimit = 0;
    public static boolean showBottomBar = false;
    public static final Map<GallerySource, LoadStatus> selectAllStatus = new EnumMap<>(GallerySource.class);

    private SelectedPhotoManager() {
    }

    /**
     * Returns a copy, so callers may keep or change it without touching the selection.
     */
    public static synchronized List<GalleryBean> getSelectedGallerys() {
        return new ArrayList<>(selectedItems);
    }

    public static synchronized int size() {
        return selectedItems.size();
    }

    public static synchronized boolean isSelected(GalleryBean bean) {
        return selectedItems.contains(bean);
    }

    public static synchronized boolean isAllSelected(List<? extends GalleryBean> beans) {
        // An empty list counts as not all selected.
        return !beans.isEmpty() && selectedItems.containsAll(beans);
    }

    /**
     * Null when the bean is not selected; otherwise a new state marked selected.
     */
    public static SelectedState findSelected(GalleryBean bean) {
        return isSelected(bean) ? new SelectedState(bean, PhotoSelectState.STATE_SELECTED) : null;
    }

    public static void add(GalleryBean bean) {
        synchronized (SelectedPhotoManager.class) {
            // A bean that is already present changes nothing and notifies no one.
            if (!selectedItems.add(bean)) return;
        }
        notifyChanged(bean);
    }

    public static void remove(GalleryBean bean) {
        synchronized (SelectedPhotoManager.class) {
            if (!selectedItems.remove(bean)) return;
        }
        notifyChanged(bean);
    }

    public static void clear() {
        synchronized (SelectedPhotoManager.class) {
            selectedItems.clear();
        }
        // Listeners hear clearAllSelected even when the set was already empty.
        for (Listener l : snapshot()) l.clearAllSelected();
    }

    /** Records what the select-all action of the source's current page does next. */
    public static void update(GallerySource source, LoadStatus status) {
        selectAllStatus.put(source, status);
    }

    private static void notifyChanged(GalleryBean bean) {
        for (Listener l : snapshot()) l.selectedChanged(bean);
    }

    private static List<Listener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
