/*
 * Declares the "companies" table, which stores one text setting per srv_id, along with its content
 * URI, a fixed projection and the DDL used at creation and upgrade.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

public class CompanyTable extends SQLiteTableProvider {
    public interface Columns {
        String ROWID = "rowid";
        String ID = "srv_id";
        String JSON = "setting";
    }

    private static final String TAG = "CompaniesTable";
    private static final String TRIGGER = "prevent_duplicate_keys";
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    protected static final String TABLE_NAME = "companies";
    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    CompanyTable() {
        super(TABLE_NAME, true);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns a new array on each call. Its order fixes the cursor indices: 0 for srv_id and 1 for
     * setting.
     */
    public static String[] getProjection() {
        return new String[]{
                Columns.ID, Columns.JSON
        };
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A column declared INTEGER PRIMARY KEY becomes SQLite's rowid alias, so srv_id and rowid
        // hold the same value. Inserting an srv_id that already exists fails on the key unless the
        // insert uses a conflict policy.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                           "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                           "[" + Columns.JSON + "] TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only newVersion matters. The table is created when it is exactly 13 or 21, and IF NOT
        // EXISTS leaves an existing table and its rows untouched. Versions 0 to 2 only log, and
        // all other versions do nothing.
        switch (newVersion) {
            case 0:
            case 1: {
                Log.i(TAG, "Database version 1 or less is not updatable.");
            }
            break;
            case 2: {
                Log.i(TAG, "Database version " + newVersion + " or less is not updatable.");
            }
            break;
            case 13: {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                                               "[" + Columns.JSON + "] TEXT);");
            }
            break;
            case 21: {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                                               "[" + Columns.JSON + "] TEXT);");
            }
            break;
            default:
                break;
        }
    }
}
