package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import org.ta.easy.BuildConfig;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {

    /**
     * The table classes build their CONTENT_URI from this value, so every URI they hand out
     * resolves to this provider.
     */
    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    
    /**
     * For example "vnd.android.cursor.dir/vnd.app.sampleride.provider.services".
     */
    public static final String SERVICES_MIME_TYPE = 
            String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
    public static final String USERS_MIME_TYPE = 
            String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
    public static final String MESSAGES_MIME_TYPE = 
            String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
    public static final String SETTINGS_MIME_TYPE = 
            String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
    public static final String COMPANY_MIME_TYPE = 
            String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);
    public static final String AUTHORITY_MIME_TYPE =
            String.format("vnd.android.cursor.dir/vnd.%s.authority", AUTHORITY);

    private static final String TAG = SQLiteContentProvider.class.getSimpleName();

    /**
     * Match codes run from AUTH to AUTH + 5, that is 100 to 105. AUTH is the authority view.
     */
    private static final int AUTH = 100;
    private static final int SERVICES = AUTH + 1;
    private static final int USER = SERVICES + 1;
    private static final int MESSAGES = USER + 1;
    private static final int SETTINGS = MESSAGES + 1;
    private static final int COMPANIES = SETTINGS + 1;

    private static final String DATABASE_NAME = "taxiadmin.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing database. That calls
     * every table's onUpgrade once for each version from the old one up to this value.
     */
    private static final int DATABASE_VERSION = 23;
    static final String GLOB_TABLES_ID = BaseColumns._ID;
    /**
     * Name of SQLite's implicit row key, which item URIs are matched against. In a table whose key
     * column is declared INTEGER PRIMARY KEY, rowid is the same value as that column.
     */
    static final String GLOB_TABLES_ROWID = "rowid";

    /**
     * Registry keyed by table name. Every URI operation and the create and upgrade paths look
     * providers up here, so a table missing from this map can't be reached or created.
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA;

    /**
     * Static, so every instance of the provider shares it, and it is replaced each time an
     * instance runs onCreate.
     */
    private static SQLiteOpenHelper mHelper;
    private Context mContext;

    static {
        SCHEMA = new ConcurrentHashMap<String, SQLiteTableProvider>();
        SCHEMA.put(ServicesTable.getTableName(), new ServicesTable());
        SCHEMA.put(UserTable.getTableName(), new UserTable());
        SCHEMA.put(MessagesTable.getTableName(), new MessagesTable());
        SCHEMA.put(SettingsTable.getTableName(), new SettingsTable());
        SCHEMA.put(CompanyTable.getTableName(), new CompanyTable());
        SCHEMA.put(AuthorityView.getTableName(), new AuthorityView());
    }

    private static final UriMatcher uriMatcher;


    static {
        // With NO_MATCH, match() returns -1 for any URI not added below, which then reaches the
        // default branches that throw.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName(), SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName(), USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName(), MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName(), SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName(), COMPANIES);
        // The authority view gets only a bare-path entry, so a number after it does not match and
        // the URI is rejected.
        uriMatcher.addURI(AUTHORITY, AuthorityView.getTableName(), AUTH);
        // One row by its rowid, e.g. "services/5".
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName() + "/#", SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName() + "/#", USER);
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName() + "/#", MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName() + "/#", SETTINGS);
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName() + "/#", COMPANIES);
    }

    /**
     * An item URI such as services/5 maps to the same code as services, so both resolve to the
     * services table. An unmatched URI throws SQLiteException.
     */
    private static String getTableName(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case SERVICES:
                return ServicesTable.getTableName();
            case USER:
                return UserTable.getTableName();
            case MESSAGES:
                return MessagesTable.getTableName();
            case SETTINGS:
                return SettingsTable.getTableName();
            case COMPANIES:
                return CompanyTable.getTableName();
            case AUTH:
                return AuthorityView.getTableName();
            default:
                throw new SQLiteException("Unknown URI " + uri + " with match " + match);
        }
    }

    /**
     * True only for exactly two path segments whose second is all digits. For example, services/5
     * gives true and services gives false.
     */
    private static boolean hasID(Uri uri) {
        return uri.getPathSegments() != null && uri.getPathSegments().size() == 2
                && TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
    }

    @Override
    public String getType(Uri uri) {
        // Item URIs share the directory code, so services/5 also reports the dir MIME type. Here
        // an unknown URI throws IllegalStateException rather than the SQLiteException used
        // elsewhere.
        int match = uriMatcher.match(uri);
        switch (match) {
            case SERVICES:
                return SERVICES_MIME_TYPE;
            case USER:
                return USERS_MIME_TYPE;
            case MESSAGES:
                return MESSAGES_MIME_TYPE;
            case SETTINGS:
                return SETTINGS_MIME_TYPE;
            case COMPANIES:
                return COMPANY_MIME_TYPE;
            case AUTH:
                return AUTHORITY_MIME_TYPE;
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    @Override
    public boolean onCreate() {
        // Any failure while building the helper is rethrown as SQLiteException carrying only the
        // original message. The database is opened later, on the first getReadableDatabase or
        // getWritableDatabase call, and that is when onCreate or onUpgrade runs.
        try {
            mContext = getContext();
            mHelper = new SQLiteOpenHelperImpl(getContext());
            return true;
        } catch (Exception exc) {
            throw new SQLiteException(exc.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionargs, String sortorder) {
        String table = getTableName(uri);
        SQLiteTableProvider helper = SCHEMA.get(table);

        if (helper == null) {
            throw new SQLiteException("No such table " + table);
        }
        // For an item URI, the caller's selection and arguments are discarded and replaced by
        // rowid=?. So services/5 reads only the row whose rowid is 5.
        if (hasID(uri)) {
            selectionargs = new String[] {uri.getLastPathSegment()};
            selection = GLOB_TABLES_ROWID + "=?";
        }

        Cursor c = helper.query(mHelper.getReadableDatabase(), projection, selection, selectionargs, sortorder);
        // Registering the request URI lets the cursor's observers hear of notifyChange calls that
        // the write methods below make on it.
        c.setNotificationUri(mContext.getContentResolver(), uri);
        return c;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        // Starting at 0 means a java.sql.SQLException thrown before the helper returns yields a
        // count of 0.
        int res = 0;
        String table = getTableName(uri);
        SQLiteTableProvider helper = SCHEMA.get(table);
        if (helper == null) {
            throw new SQLiteException("No such table " + table);
        }
        if (!helper.isTable()) {
            throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + table);
        }

        try {
            res = helper.bulkInsert(mHelper.getWritableDatabase(), values);
            // A zero or negative count returns early, so observers are notified only when rows
            // were added.
            if (res <= 0) {
                return res;
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "");
            return res;
        }

        // The notification goes to the table's base URI, whatever URI was used in the call.
        this.mContext.getContentResolver().notifyChange(helper.getBaseUri(), null);

        return res;
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        String table = getTableName(uri);
        SQLiteTableProvider helper = SCHEMA.get(table);
        if (helper == null) {
            throw new SQLiteException("No such table " + table);
        }
        if (!helper.isTable()) {
            throw new SQLiteException("The action 'insert' is unacceptable on " + table);
        }

        // A java.sql.SQLException is logged and the insert returns null; observers are notified
        // only after a row went in.
        try {
            // The helper's result is ignored. The method returns the request URI unchanged, not a
            // URI for the new row.
            helper.insert(mHelper.getWritableDatabase(), contentvalues);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage()+"");
            return null;
        }
        mContext.getContentResolver().notifyChange(helper.getBaseUri(), null);

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        SQLiteTableProvider helper = SCHEMA.get(table);

        if (helper == null) {
            throw new SQLiteException("No such table " + table);
        }
        if (!helper.isTable()) {
            throw new SQLiteException("The action 'delete' is unacceptable on " + table);
        }
        // Same rowid override as in query: the item number replaces any caller selection.
        if (hasID(uri)) {
            selectionArgs = new String[] { uri.getLastPathSegment() };
            selection = GLOB_TABLES_ROWID + "=?";
        }

        int res = helper.delete(mHelper.getWritableDatabase(), selection, selectionArgs);

        // Observers are notified on the request URI, so deleting through services/5 reports on
        // that item URI. Insert, by contrast, reports on the base URI.
        if (res > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }

        return res;
   }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        SQLiteTableProvider helper = SCHEMA.get(table);

        if (helper == null) {
            throw new SQLiteException("No such table " + table);
        }
        if (!helper.isTable()) {
            throw new SQLiteException("The action 'update' is unacceptable on " + table);
        }

        // Same rowid override as in query and delete.
        if (hasID(uri)) {
            selectionArgs = new String[] { uri.getLastPathSegment() };
            selection = GLOB_TABLES_ROWID + "=?";
        }

        int res = helper.update(mHelper.getWritableDatabase(), values, selection, selectionArgs);

        if (res > 0) {
            mContext.getContentResolver().notifyChange(uri, null);
        }

        return res;
    }

    /**
     * Opens DATABASE_NAME at DATABASE_VERSION and forwards the lifecycle callbacks to each
     * registered table.
     */
    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {

        SQLiteOpenHelperImpl(Context context) {
            super(context, SQLiteContentProvider.DATABASE_NAME, null, SQLiteContentProvider.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All creates run in one transaction, so if any table's onCreate throws,
            // endTransaction rolls back and no table is kept.
            db.beginTransaction();
            try {
               doTableCreate(ServicesTable.getTableName(), db);
               doTableCreate(UserTable.getTableName(), db);
               doTableCreate(AuthorityView.getTableName(), db);
               doTableCreate(MessagesTable.getTableName(), db);
               doTableCreate(SettingsTable.getTableName(), db);
               doTableCreate(CompanyTable.getTableName(), db);

               db.setTransactionSuccessful();
            } finally {
               db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("TEST", "onUpgrade: ver:"+oldVersion+" to: "+newVersion);
            // One transaction covers every table's upgrade. A throw skips
            // setTransactionSuccessful, so endTransaction rolls back all of them together.
            db.beginTransaction();
            try {
                doTableUpgrade(ServicesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(UserTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(AuthorityView.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(MessagesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(SettingsTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(CompanyTable.getTableName(), db, oldVersion, newVersion);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private void doTableCreate(String table, SQLiteDatabase db) {
            // A name absent from SCHEMA is skipped without error.
            if (SCHEMA.containsKey(table)) {
                SQLiteTableProvider trg = SCHEMA.get(table);
                if (trg != null) {
                    trg.onCreate(db);
                }
            }
        }

        private void doTableUpgrade(String table, SQLiteDatabase db, int oldV, int newV) {
            if (SCHEMA.containsKey(table)) {
                SQLiteTableProvider trg = SCHEMA.get(table);
                if (trg != null) {
                    // Calls each table's onUpgrade once for every version from oldV through newV
                    // inclusive, always passing the original oldV. For example, going from 20 to
                    // 23 calls (db, 20, 20), (db, 20, 21), (db, 20, 22) and (db, 20, 23), so
                    // tables decide what to do from the third argument.
                    for (int ver = oldV; ver <= newV; ++ver) {
                        trg.onUpgrade(db, oldV, ver);
                    }
                }
            }
        }
    }
}
