/*
 * Defines the user table, which holds profile rows: names, email, phone, code, picture and token,
 * keyed by srv_id. The provider uses the URI and creation SQL defined here, and getProjection
 * lists the readable profile columns apart from the key and picture.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class UserTable extends SQLiteTableProvider {

    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;

    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, getTableName()));

    static public String getTableName() {
        return TABLE_NAME;
    }

    private static final String TRIGGER = "prevent_duplicate_keys";

    private static final String TAG = UserTable.class.getSimpleName();

    public static interface Columns {
        String ID = "srv_id";

        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;
        
        // Опционально
        String FNAME = "fname";
        String LNAME = "lname";
        String MNAME = "mname";
        // Опционально.
        String EMAIL = "email";
        String PHONE = "phone";
        String CODE = "code";
        // Картинка пользователя
        String PICTURE = "ava";
        String TOKEN = "token";
    }

    /**
     * Leaves out srv_id and the picture blob, so cursors built from this projection never carry
     * the image.
     */
    static public String[] getProjection() {
        return (new String[] {
                Columns.PHONE,
                Columns.CODE,
                Columns.TOKEN,
                Columns.FNAME,
                Columns.LNAME,
                Columns.MNAME,
                Columns.EMAIL}) ;
    }

    protected static final String TABLE_NAME = "user";

    UserTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Besides the key, phone is the only NOT NULL column, so an insert without a phone value
        // fails the constraint. srv_id as INTEGER PRIMARY KEY aliases rowid, so user/5 selects
        // srv_id 5.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] ("+
                        "["+Columns.ID+"] INTEGER NOT NULL PRIMARY KEY UNIQUE,"+
                        "["+Columns.FNAME+"] TEXT,"+
                        "["+Columns.LNAME+"] TEXT,"+
                        "["+Columns.MNAME+"] TEXT,"+
                        "["+Columns.EMAIL+"] TEXT,"+
                        "["+Columns.PHONE+"] TEXT NOT NULL,"+
                        "["+Columns.CODE+"] CHAR(8),"+
                        "["+Columns.PICTURE+"] BLOB,"+
                        "["+Columns.TOKEN+"] TEXT"+
                        ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        // Targets 0 to 2 only log. Targets 20 and 21 drop the table and recreate it in the
        // onCreate layout, which removes all stored rows. Other targets do nothing. The provider
        // calls this once per version in the range, so an upgrade from 19 to 23 hits both 20 and
        // 21 and recreates the table twice.
        switch (newv) {
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 1:
            case 0:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 21:
            case 20:
                // IF EXISTS keeps the drop from failing when the table is absent. The create below
                // has no IF NOT EXISTS, so it depends on this drop having run first.
                db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME + ";" );
                db.execSQL(
                        "CREATE TABLE ["+TABLE_NAME+"] ("+
                                "["+Columns.ID+"] INTEGER NOT NULL PRIMARY KEY UNIQUE,"+
                                "["+Columns.FNAME+"] TEXT,"+
                                "["+Columns.LNAME+"] TEXT,"+
                                "["+Columns.MNAME+"] TEXT,"+
                                "["+Columns.EMAIL+"] TEXT,"+
                                "["+Columns.PHONE+"] TEXT NOT NULL,"+
                                "["+Columns.CODE+"] CHAR(8),"+
                                "["+Columns.PICTURE+"] BLOB,"+
                                "["+Columns.TOKEN+"] TEXT"+
                                ");"
                );
            default:
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
