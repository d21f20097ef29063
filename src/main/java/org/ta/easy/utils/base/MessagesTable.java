/*
 * Declares the "messages" table, which stores srv_id, title, text, time, type, image link and
 * order per message, with its content URI, projection and the DDL for creation and for each schema
 * version. onCreate builds the current shape, keyed by message text and time together. onUpgrade
 * drops and rebuilds the table, so stored messages do not survive an upgrade that reaches a
 * rebuild. The upgrade cases rely on fall-through, so most versions pass through several rebuilds
 * and only the last one decides the final shape.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

public class MessagesTable extends SQLiteTableProvider {
    public interface Columns {
        String ROWID = "rowid";
        String ID = "srv_id";
        String TITLE = "title";
        String MESSAGE = "message";
        String TIME = "time";
        String TYPE = "type";
        @Deprecated
        String SERVICE = "taxi";
        String ORDER_ID = "ord";
        String IMG_LNK = "ilink";
    }

    private static final String TAG = "MessageTable";
    private static final String TRIGGER = "prevent_duplicate_keys";
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    protected static final String TABLE_NAME = "messages";
    public static final Uri CONTENT_URI =
            Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    MessagesTable() {
        super(TABLE_NAME, true);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Omits ROWID and SERVICE. The order gives cursor indices 0 srv_id, 1 title, 2 message, 3
     * time, 4 type, 5 ord and 6 ilink.
     */
    public static String[] getProjection() {
        return new String[]{
                Columns.ID, Columns.TITLE, Columns.MESSAGE, Columns.TIME, Columns.TYPE, Columns.ORDER_ID, Columns.IMG_LNK
        };
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // srv_id and ord default to 0, so inserts may leave them out, while time has no default
        // and must be given. The key is the pair of message and time compared byte by byte, so two
        // rows with the same text and time clash even if srv_id differs, and the same text at
        // another time is a new row.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                           "[" + Columns.ID + "]  INTEGER NOT NULL DEFAULT (0)," +
                           "[" + Columns.TITLE + "] TEXT," +
                           "[" + Columns.MESSAGE + "] TEXT," +
                           "[" + Columns.TIME + "] INTEGER NOT NULL," +
                           "[" + Columns.TYPE + "] INTEGER(1), " +
                           "[" + Columns.IMG_LNK + "] TEXT," +
                           "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0), " +
                           "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY)" +
                           ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only newVersion is checked. Versions 0 and 1 just log, and versions with no case, such
        // as 3, 12 or 24, leave the table as it is.
        switch (newVersion) {
            case 0:
            case 1: {
                Log.i(TAG, "Database version 1 or less is not updatable.");
            }
            break;
            // There is no break here, so version 2 falls into case 4. Its table is dropped again,
            // and the final shape is the version 4 one, with an autoincrement srv_id and ilink but
            // no composite key.
            case 2:
                // The drop is needed because the CREATE TABLE below has no IF NOT EXISTS and would
                // fail on an existing table; it also deletes every stored message.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                                               ");");
            case 4:
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.IMG_LNK + "] TEXT," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                                               ");");
                break;
            // From here every case falls through to case 23 and its break. With newVersion 5 the
            // table is rebuilt five times, by cases 5, 11, 15, 16 and 22, and ends in the last
            // shape.
            case 5: {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.IMG_LNK + "] TEXT," +
                                               "[" + Columns.SERVICE + "] INTEGER NOT NULL," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                                               ");");
            }
            // In this shape srv_id is the single integer key and must be unique, but the case
            // below replaces the table at once.
            case 11: {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.IMG_LNK + "] TEXT," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                                               ");");
            }

            // This shape has no primary key at all, and the next case rebuilds it again.
            case 15:
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "]  INTEGER NOT NULL," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.IMG_LNK + "] TEXT," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL" +
                                               ");");
            // This shape already has the message and time key, but srv_id and ord have no default;
            // the case 22 shape adds them.
            case 16:
            case 21:
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "] INTEGER NOT NULL," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.IMG_LNK + "] TEXT," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL, " +
                                               "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY)" +
                                               ");");
            case 22:
            case 23: {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // Every version from 5 through 23 ends in this shape, which matches onCreate
                // column for column, so an upgraded database and a fresh one get the same table.
                sqLiteDatabase.execSQL("CREATE TABLE [" + TABLE_NAME + "] (" +
                                               "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0)," +
                                               "[" + Columns.TITLE + "] TEXT," +
                                               "[" + Columns.MESSAGE + "] TEXT," +
                                               "[" + Columns.TIME + "] INTEGER NOT NULL," +
                                               "[" + Columns.TYPE + "] INTEGER(1)," +
                                               "[" + Columns.IMG_LNK + "] TEXT," +
                                               "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0), " +
                                               "PRIMARY KEY ([" + Columns.MESSAGE + "] COLLATE BINARY , [" + Columns.TIME + "] COLLATE BINARY)" +
                                               ");");
            }
            break;
            default:
                break;
        }
    }
}
