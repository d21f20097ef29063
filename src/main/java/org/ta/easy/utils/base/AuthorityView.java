/*
 * Defines "authority" as an SQL view rather than a table. It joins each services row to the user
 * row with the same srv_id and shows server fields next to the user's name, email, phone and code.
 * Columns names the view's columns for callers, and CONTENT_URI is its content address under the
 * app's provider authority. onCreate and onUpgrade override SQLiteTableProvider and run the view's
 * DDL on the database passed in.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

public class AuthorityView extends SQLiteTableProvider {
    public interface Columns {
        /**
         * ROWID is not among the columns the view selects, unlike the other names here.
         */
        String ROWID = "rowid";
        String ID = "srv_id";
        String PROTOCOL = "web";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";
        String FNAME = "fname";
        String LNAME = "lname";
        String EMAIL = "email";
        String PHONE = "phone";
        String CODE = "code";
    }

    private static final String TAG = "AuthorityView";
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    protected static final String TABLE_NAME = "authority";
    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    AuthorityView() {
        super(TABLE_NAME, false);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only srv_id is qualified with the alias a, because both services and user carry it and a
        // bare name would be ambiguous. Every other column must exist in just one of the two
        // tables. INNER JOIN leaves out services rows that have no matching user.
        sqLiteDatabase.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS SELECT a." + Columns.ID + ", " + Columns.PROTOCOL + ", " + Columns.IP + ", " +
                                       Columns.FORMAT + ", " + Columns.DETAIL + ", " + Columns.FNAME + ", " + Columns.LNAME + ", " + Columns.EMAIL + ", " +
                                       Columns.PHONE + ", " + Columns.CODE +
                                       " FROM services as a INNER JOIN user" +
                                       " as b ON a." + Columns.ID + " = b." + Columns.ID + ";");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only newVersion is checked. Versions 0 to 2 just log, 11 rebuilds the view, and every
        // other version leaves it unchanged.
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
            case 11: {
                // The drop comes first because CREATE VIEW IF NOT EXISTS would otherwise keep an
                // existing view's old definition.
                sqLiteDatabase.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME + " AS SELECT a." + Columns.ID + ", " + Columns.PROTOCOL + ", " + Columns.IP + ", " +
                                               Columns.FORMAT + ", " + Columns.DETAIL + ", " + Columns.FNAME + ", " + Columns.LNAME + ", " + Columns.EMAIL + ", " +
                                               Columns.PHONE + ", " + Columns.CODE +
                                               " FROM services as a INNER JOIN user" +
                                               " as b ON a." + Columns.ID + " = b." + Columns.ID + ";");
            }
            break;
            default:
                break;
        }
    }
}
