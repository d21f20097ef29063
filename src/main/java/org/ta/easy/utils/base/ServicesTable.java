/*
 * Defines the services table: its name, column names, content URI and creation SQL. The provider
 * registers it through the package-private constructor, and upgrades never alter this table.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public final class ServicesTable extends SQLiteTableProvider {

    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;

    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, getTableName()));

    public static String getTableName() {
        return TABLE_NAME;
    }

    protected static final String TABLE_NAME = "services";

    private static final String TRIGGER = "prevent_duplicate_keys";

    private static final String TAG = ServicesTable.class.getSimpleName();

    public static interface Columns {
        // служебное поле, обязательное для присутствия
        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;
        // идентификатор записи
        String ID = "srv_id";
        String PROTOCOL = "web";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";
    }

    ServicesTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // srv_id is declared INTEGER PRIMARY KEY, so in SQLite it aliases rowid, and an item URI
        // such as services/5 selects srv_id 5. IF NOT EXISTS leaves an existing table untouched.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE," +
                        "[" + Columns.PROTOCOL + "] CHAR (8) NOT NULL," +
                        "[" + Columns.IP + "] TEXT NOT NULL," +
                        "[" + Columns.FORMAT + "] CHAR(5) NOT NULL," +
                        "[" + Columns.DETAIL + "] CHAR(6) NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        // Only target versions 0 to 2 are recognised, and they just log. Every other version falls
        // to the empty default, so no upgrade changes or empties this table.
        switch (newv) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            default:

        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
