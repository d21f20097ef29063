/*
 * Defines the settings table, which keeps one Columns.JSON value per distinct Columns.TYPE key. It
 * also holds the table's URI, creation SQL, upgrade steps and default projection.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SettingsTable extends SQLiteTableProvider {

    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;

    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, getTableName()));

    private static final String TRIGGER = "prevent_duplicate_keys";

    private static final String TAG = SettingsTable.class.getSimpleName();

    static public String getTableName() {
        return TABLE_NAME;
    }

    public static interface Columns {
        @Deprecated
        String ID = "srv_id";

        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;

        String TYPE = "val";
        String JSON = "title";
    }

    protected static final String TABLE_NAME = "settings";

    SettingsTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on val allows one row per key. There is no INTEGER PRIMARY KEY
        // column, so item URIs match SQLite's implicit rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE," +
                "[" + Columns.JSON + "] TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        // The cases fall through. Target 0 or 1 logs, then runs the version 7 create, which keeps
        // any existing table. Target 9 builds an intermediate layout and falls into 11, which
        // drops it and rebuilds the current layout. Other targets change nothing. So an upgrade
        // from 10 to 23 reaches only case 11 and leaves an empty table in the onCreate layout.
        switch (newv) {
            case 1:
            case 0:
                Log.i(TAG, "Database version 1 or less is not updatable.");
            case 7:
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "[" + Columns.JSON + "] TEXT);");

                break;
            case 9:
                db.execSQL("DROP TABLE " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "] " + " INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "[" + Columns.TYPE + "] CHAR (10) NOT NULL ," +
                        "[" + Columns.JSON + "] TEXT);");
            case 11:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                        "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE," +
                        "[" + Columns.JSON + "] TEXT);");
            default:
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    /**
     * Returns only the Columns.JSON column.
     */
    static public String[] getProjection() {
        return (new String[]{
                Columns.JSON
        });
    }
}
