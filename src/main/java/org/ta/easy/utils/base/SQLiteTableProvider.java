package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * One table or view of SQLiteContentProvider: its layout, its upgrades, and the reads and writes
 * on it.
 */
public abstract class SQLiteTableProvider {
    private final String mName;
    private final boolean mIsTable;

    protected SQLiteTableProvider(String name, boolean isTable) {
        mName = name;
        mIsTable = isTable;
    }

    /**
     * False for a view, which the provider refuses to write.
     */
    public boolean isTable() {
        return mIsTable;
    }

    public abstract Uri getBaseUri();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A row that the table rejects (a duplicate key, a missing NOT NULL value) throws.
     */
    public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
        try {
            return db.insertOrThrow(mName, null, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * All rows or none: one rejected row throws and leaves the table as it was.
     */
    public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                insert(db, row);
            }
            db.setTransactionSuccessful();
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(mName, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(mName, selection, selectionArgs);
    }
}
