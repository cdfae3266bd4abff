package com.zalrolix.calendar.workflow.pages.designphotobook;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * The designer's undo and redo: snapshots of the project, the latest on top of undoStack. A change
 * pushes a snapshot and empties redoStack; undo moves the top snapshot to redoStack and gives back
 * the one under it.
 */
public final class PhotoBookState {
    /** Hears whether undo (more than one snapshot) and redo are possible. */
    public interface SaveStateCallback {
        void onStateChanged(boolean undoEnabled, boolean redoEnabled);
    }

    public static SaveStateCallback saveCallBack;
    public static final ArrayDeque<String> undoStack = new ArrayDeque<>();
    public static final ArrayDeque<String> redoStack = new ArrayDeque<>();
    /** The page the editor shows, tagged with the state it was opened in. */
    public static String stateTag;
    public static int currentIndex;
    public static int state;

    private PhotoBookState() {
    }

    public static void initHistory(CALCalendarProject project) {
        undoStack.clear();
        redoStack.clear();
        if (project != null) undoStack.push(snapshot(project));
        notifyChanged();
    }

    /** Takes a snapshot of the current project after a change of the page at pageIndex. */
    public static void recordPageState(int pageIndex) {
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null) return;
        currentIndex = pageIndex;
        undoStack.push(snapshot(project));
        redoStack.clear();
        notifyChanged();
    }

    public static CALCalendarProject undo() {
        if (undoStack.size() <= 1) return null;
        redoStack.push(undoStack.pop());
        notifyChanged();
        return restore(undoStack.peek());
    }

    public static CALCalendarProject redo() {
        if (redoStack.isEmpty()) return null;
        undoStack.push(redoStack.pop());
        notifyChanged();
        return restore(undoStack.peek());
    }

    public static void reset() {
        undoStack.clear();
        redoStack.clear();
        state = 0;
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    private static void notifyChanged() {
        if (saveCallBack != null) saveCallBack.onStateChanged(undoStack.size() > 1, !redoStack.isEmpty());
    }

    private static String snapshot(CALCalendarProject project) {
        try {
            return new JSONObject().put("id", project.id).put("content", project.toJson()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static CALCalendarProject restore(String snapshot) {
        try {
            JSONObject json = new JSONObject(snapshot);
            JSONObject content = json.getJSONObject("content");
            return CALCalendarProject.fromRow(json.getLong("id"), content.getString("uuid"), content.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
