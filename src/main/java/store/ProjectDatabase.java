/*
 * Keeps one row per saved project in a "projects" table keyed by uuid, with a version, a display
 * name and a modification time. updateProject updates a row or inserts it, deleteProject removes
 * it, and getProjects lists every row, newest modify_time first, as ProjectItem objects. All three
 * are synchronized on the single shared instance.
 */
package store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnoro.jallator.AppContext;

import java.util.ArrayList;

import cart.CartManager.ProjectItem;

/** The saved in-progress projects: one row a project, newest change first. */
public final class ProjectDatabase extends SQLiteOpenHelper {

    private static ProjectDatabase instance;

    private ProjectDatabase() {
        super(AppContext.getApplication(), "projects.db", null, 1);
    }

    public static synchronized ProjectDatabase getInstance() {
        if (instance == null) instance = new ProjectDatabase();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE projects (uuid TEXT PRIMARY KEY, version TEXT, modify_time_name TEXT, modify_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Writes the values into the project's row, adding the row when there is none. */
    public synchronized void updateProject(String uuid, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows it changed. A result of 0 means no row with this uuid
        // exists, so a copy of the values with the uuid added is inserted, and the caller's
        // ContentValues stay unchanged.
        if (db.update("projects", values, "uuid = ?", new String[]{uuid}) == 0) {
            ContentValues row = new ContentValues(values);
            row.put("uuid", uuid);
            db.insert("projects", null, row);
        }
    }

    public synchronized void deleteProject(String uuid) {
        getWritableDatabase().delete("projects", "uuid = ?", new String[]{uuid});
    }

    public synchronized ArrayList<ProjectItem> getProjects() {
        ArrayList<ProjectItem> projects = new ArrayList<>();
        // Columns are read back by index in the order asked for here: uuid, then modify_time_name
        // as the item's name, then modify_time.
        try (Cursor c = getReadableDatabase().query("projects", new String[]{"uuid", "modify_time_name", "modify_time"},
                null, null, null, null, "modify_time DESC")) {
            while (c.moveToNext()) {
                ProjectItem item = new ProjectItem();
                item.uuid = c.getString(0);
                item.name = c.getString(1);
                item.modifyTime = c.getLong(2);
                projects.add(item);
            }
        }
        return projects;
    }
}
