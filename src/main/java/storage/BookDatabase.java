package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnoro.jallator.AppContext;

/**
 * The saved calendar projects: one "photobook" row per project, its content as JSON. type 3 marks a
 * project still in photo selection, 0 one that reached the designer; hide 1 a discarded one.
 */
public final class BookDatabase {
    private static BookDatabase instance;
    public final SQLiteOpenHelper dbHelper;
    private final Context context;

    private BookDatabase(Context context) {
        this.context = context;
        dbHelper = new SQLiteOpenHelper(context, "calendar_books.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE photobook (id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT, uuid TEXT,"
                        + " create_time INTEGER, last_modify_time INTEGER, type INTEGER DEFAULT 0, hide INTEGER DEFAULT 0,"
                        + " status TEXT, content TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized BookDatabase getInstance() {
        if (instance == null || instance.context != AppContext.getApplication()) {
            instance = new BookDatabase(AppContext.getApplication());
        }
        return instance;
    }

    /** Rows as (id, uuid, content, last_modify_time, type). */
    public Cursor query(String selection, String orderBy, String[] args) {
        return dbHelper.getReadableDatabase().query("photobook", new String[]{"id", "uuid", "content", "last_modify_time", "type"},
                selection, args, null, null, orderBy);
    }
}
