package com.zalrolix.calendar.mode;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import storage.BookDatabase;

/** The calendar being worked on and the saved ones. */
public class BookManager {
    private static BookManager instance;

    public CALCalendarProject project;
    public boolean needsGiftMailerConfig = true;
    public boolean giftMailerEnabled;
    public String giftMailerUpsellingKey;

    /** A saved calendar as the list of them shows it. */
    public static class BookSummary {
        public final String uuid;
        public final String name;
        public final long lastModifyTime;

        BookSummary(String uuid, String name, long lastModifyTime) {
            this.uuid = uuid;
            this.name = name;
            this.lastModifyTime = lastModifyTime;
        }
    }

    public static synchronized BookManager getInstance() {
        if (instance == null) {
            instance = new BookManager();
        }
        return instance;
    }

    /** Saves the current calendar. */
    public void save() {
        if (project != null) project.save();
    }

    public CALCalendarProject getCurrentProject() {
        return project;
    }

    public void setCurrentProject(CALCalendarProject project) {
        this.project = project;
    }

    /** The calendars that reached the designer and were not discarded, latest first. */
    public List<BookSummary> getBookSummaries() {
        List<BookSummary> books = new ArrayList<>();
        try (Cursor cursor = BookDatabase.getInstance().query("hide = ? AND type = ?", "last_modify_time DESC", new String[]{"0", "0"})) {
            while (cursor.moveToNext()) {
                CALCalendarProject project = CALCalendarProject.fromRow(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                books.add(new BookSummary(project.uuid, project.bookName, cursor.getLong(3)));
            }
        }
        return books;
    }

    /** Reads a saved calendar back. */
    public CALCalendarProject loadBook(String uuid) {
        try (Cursor cursor = BookDatabase.getInstance().query("uuid = ?", null, new String[]{uuid})) {
            return cursor.moveToNext() ? CALCalendarProject.fromRow(cursor.getLong(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }

    /** Reads the calendar being worked on back from its row. */
    public void reloadProject() {
        if (project != null) project = loadBook(project.uuid);
    }

    /** Hides a saved calendar from the lists for good. */
    public void discardBook(String uuid) {
        ContentValues values = new ContentValues();
        values.put("hide", 1);
        BookDatabase.getInstance().dbHelper.getWritableDatabase().update("photobook", values, "uuid = ?", new String[]{uuid});
    }

    /** Lets go of the calendar being worked on; its saved row stays. */
    public void discardCurrentBook() {
        project = null;
    }

    public void updateStatus(String status) {
        project.status = status;
        ContentValues values = new ContentValues();
        values.put("status", status);
        BookDatabase.getInstance().dbHelper.getWritableDatabase().update("photobook", values, "uuid = ?", new String[]{project.uuid});
    }

    public void reset() {
        project = null;
    }

    /** Deletes the calendar being worked on. */
    public void removeCurrentProject() {
        if (project != null) {
            BookDatabase.getInstance().dbHelper.getWritableDatabase().delete("photobook", "uuid = ?", new String[]{project.uuid});
            project = null;
        }
    }

    /** The latest calendar left during photo selection, which the size screen offers to continue. */
    public CALCalendarProject getCachedProject() {
        try (Cursor cursor = BookDatabase.getInstance().query("hide = ? AND type = ?", "last_modify_time DESC", new String[]{"0", "3"})) {
            return cursor.moveToNext() ? CALCalendarProject.fromRow(cursor.getLong(0), cursor.getString(1), cursor.getString(2)) : null;
        }
    }

    public void deleteProject(long id) {
        BookDatabase.getInstance().dbHelper.getWritableDatabase().delete("photobook", "id = ?", new String[]{String.valueOf(id)});
    }
}
