/*
 * Goes through the same resolver the app uses, so the provider opens or upgrades taxiadmin.db only
 * on the first query a test makes. The layout tests compare the file's columns with a throwaway
 * database built by each table's own onCreate. An upgrade that misses a column, type, NOT NULL
 * flag, default or key therefore fails them. The other tests write rows through the resolver and
 * check counts, values, notifications and refusals with the helpers at the end.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider as the host creates it from the manifest, reached through the ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteContentProviderTest {
    private ContentResolver resolver;
    private File databaseFile;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        databaseFile = RuntimeEnvironment.getApplication().getDatabasePath("taxiadmin.db");
    }

    @Test
    public void freshDatabaseGetsEveryTableAndTheView() {
        // This query makes the provider create the database file that layout reads next.
        count(ServicesTable.CONTENT_URI);
        assertEquals(onCreateLayout(), layout(databaseFile));
    }

    @Test
    public void olderDatabaseIsUpgradedToOnCreatesLayout() {
        // Version 10: services and user as now, messages as made at 5, settings as made at 9, no
        // companies and no view yet.
        databaseFile.getParentFile().mkdirs();
        // Built without the provider, this file is laid out the way a database at version 10 was.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        new ServicesTable().onCreate(old);
        new UserTable().onCreate(old);
        old.execSQL("CREATE TABLE [messages] ([srv_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [title] TEXT,"
                + " [message] TEXT, [time] INTEGER NOT NULL, [type] INTEGER(1), [ilink] TEXT,"
                + " [taxi] INTEGER NOT NULL, [ord] INTEGER NOT NULL);");
        old.execSQL("CREATE TABLE [settings] ([srv_id] INTEGER PRIMARY KEY NOT NULL UNIQUE,"
                + " [val] CHAR (10) NOT NULL, [title] TEXT);");
        // With a version already set, the provider's open upgrades from 10 instead of creating the
        // tables.
        old.setVersion(10);
        old.close();

        count(ServicesTable.CONTENT_URI);

        assertEquals(onCreateLayout(), layout(databaseFile));
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // 23 is the version the upgrade must leave behind.
        assertEquals(23, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void eachTableTakesInsertQueryUpdateAndDeleteWithNotifications() {
        // Each entry is a table's URI, a row that table accepts, and a text column to update.
        Object[][] tables = {
                {ServicesTable.CONTENT_URI, service(7, "Taxi 7"), ServicesTable.Columns.DETAIL},
                {UserTable.CONTENT_URI, row(UserTable.Columns.ID, 7, UserTable.Columns.PHONE, "+100"), UserTable.Columns.FNAME},
                {MessagesTable.CONTENT_URI, message("Car is here", 1000), MessagesTable.Columns.TITLE},
                {SettingsTable.CONTENT_URI, row(SettingsTable.Columns.TYPE, "lang", SettingsTable.Columns.JSON, "{}"), SettingsTable.Columns.JSON},
                {CompanyTable.CONTENT_URI, row(CompanyTable.Columns.ID, 7, CompanyTable.Columns.JSON, "{}"), CompanyTable.Columns.JSON},
        };
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String column = (String) table[2];
            // Registered before any write, so that all four changes below are caught.
            List<Uri> changes = observe(uri);

            resolver.insert(uri, (ContentValues) table[1]);
            assertEquals(uri.toString(), 1, count(uri));
            // With no selection the update reaches every row, here just the one inserted.
            assertEquals(1, resolver.update(uri, row(column, "changed"), null, null));
            assertEquals("changed", read(uri, column));
            assertEquals(1, resolver.delete(uri, null, null));
            assertEquals(0, count(uri));
            // Insert, update and delete each notify once, giving 3.
            assertEquals(3, changes.size());

            // bulkInsert returns the row count and, for this one row, adds one notification,
            // making 4.
            assertEquals(1, resolver.bulkInsert(uri, new ContentValues[]{(ContentValues) table[1]}));
            assertEquals(1, count(uri));
            assertEquals(4, changes.size());
        }
    }

    @Test
    public void oneRowIsReadChangedAndDeletedByItsRowid() {
        Uri messages = MessagesTable.CONTENT_URI;
        // In this test's empty table the two messages get rowids 1 and 2 in insertion order, which
        // the appended ids below rely on.
        resolver.bulkInsert(messages, new ContentValues[]{message("First", 1), message("Second", 2)});
        // A rowid appended to the table's URI limits a read, update or delete to that one row.
        Uri second = Uri.withAppendedPath(messages, "2");

        assertEquals("Second", read(second, MessagesTable.Columns.MESSAGE));
        assertEquals(1, resolver.update(second, row(MessagesTable.Columns.TITLE, "Read"), null, null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(messages, "1"), null, null));
        assertEquals(1, count(messages));
        // Only rowid 2 remains, carrying the title that was set through its own URI.
        assertEquals("Read", read(messages, MessagesTable.Columns.TITLE));
    }

    @Test
    public void authorityViewJoinsServicesWithUsersAndRefusesWrites() {
        resolver.bulkInsert(ServicesTable.CONTENT_URI, new ContentValues[]{service(1, "One"), service(2, "Two")});
        resolver.insert(UserTable.CONTENT_URI, row(UserTable.Columns.ID, 2, UserTable.Columns.PHONE, "+200"));
        Uri view = AuthorityView.CONTENT_URI;

        // Only service 2 has a user with the same id, so the view holds one row.
        assertEquals(1, count(view));
        assertEquals("Two", read(view, AuthorityView.Columns.DETAIL));
        assertEquals("+200", read(view, AuthorityView.Columns.PHONE));

        // Every write through the view throws, because the view's provider is not a table.
        ContentValues row = service(3, "Three");
        assertThrows(SQLiteException.class, () -> resolver.insert(view, row));
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(view, new ContentValues[]{row}));
        assertThrows(SQLiteException.class, () -> resolver.update(view, row, null, null));
        assertThrows(SQLiteException.class, () -> resolver.delete(view, null, null));
    }

    @Test
    public void getTypeNamesEachTableAndAnUnknownUriIsRefused() {
        assertEquals(SQLiteContentProvider.SERVICES_MIME_TYPE, resolver.getType(ServicesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.USERS_MIME_TYPE, resolver.getType(UserTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.MESSAGES_MIME_TYPE, resolver.getType(MessagesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.SETTINGS_MIME_TYPE, resolver.getType(SettingsTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.COMPANY_MIME_TYPE, resolver.getType(CompanyTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.AUTHORITY_MIME_TYPE, resolver.getType(AuthorityView.CONTENT_URI));

        // orders is no path of the provider, so getType throws and a query throws SQLiteException.
        Uri unknown = Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/orders");
        assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
        assertThrows(SQLiteException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void rejectedRowsAreLeftOutAndABulkInsertGoesInWholeOrNotAtAll() {
        Uri services = ServicesTable.CONTENT_URI;
        resolver.insert(services, service(1, "One"));
        // The second srv_id 1 is rejected without the resolver call throwing, and the first row
        // stays.
        resolver.insert(services, service(1, "Again"));
        // Row 2 goes in first, but the duplicate rolls the transaction back, so the call reports 0
        // and row 2 is gone too.
        assertEquals(0, resolver.bulkInsert(services, new ContentValues[]{service(2, "Two"), service(1, "Again")}));
        // A user with only an id is rejected, as the zero count below shows.
        resolver.insert(UserTable.CONTENT_URI, row(UserTable.Columns.ID, 1));

        assertEquals(1, count(services));
        assertEquals("One", read(services, ServicesTable.Columns.DETAIL));
        assertEquals(0, count(UserTable.CONTENT_URI));
    }

    /**
     * Takes key, value, key, value and so on; an odd count throws. Each value is stored as its
     * String.valueOf, so 7 goes in as "7" and SQLite's column affinity decides how it is kept.
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private static ContentValues service(long id, String detail) {
        return row(ServicesTable.Columns.ID, id, ServicesTable.Columns.PROTOCOL, "https",
                ServicesTable.Columns.IP, "taxi" + id + ".example", ServicesTable.Columns.FORMAT, "json",
                ServicesTable.Columns.DETAIL, detail);
    }

    private static ContentValues message(String text, long time) {
        return row(MessagesTable.Columns.MESSAGE, text, MessagesTable.Columns.TIME, time);
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private String read(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            // Reads only the first row, so the result must have one; on an empty result getString
            // throws.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private List<Uri> observe(Uri uri) {
        List<Uri> changes = new ArrayList<>();
        // With a null Handler, onChange runs on the notifying thread, so the list grows before the
        // resolver call returns. Passing true also catches changes to row URIs under this one.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        return changes;
    }

    /**
     * Each table's and the view's columns, as the tables' own onCreate lays them out.
     */
    private static Map<String, String> onCreateLayout() {
        // An in-memory database that is gone once closed, so the reference layout never touches
        // taxiadmin.db.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        SQLiteTableProvider[] schema = {new ServicesTable(), new UserTable(), new MessagesTable(),
                new SettingsTable(), new CompanyTable(), new AuthorityView()};
        for (SQLiteTableProvider table : schema) {
            table.onCreate(fresh);
        }
        Map<String, String> layout = layout(fresh);
        fresh.close();
        return layout;
    }

    private static Map<String, String> layout(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Map<String, String> layout = layout(db);
        db.close();
        return layout;
    }

    private static Map<String, String> layout(SQLiteDatabase db) {
        Map<String, String> layout = new TreeMap<>();
        // Leaves out names starting with android or sqlite, such as android_metadata and the
        // sqlite_sequence that AUTOINCREMENT adds.
        try (Cursor objects = db.rawQuery("SELECT name, type FROM sqlite_master WHERE type IN ('table', 'view')"
                + " AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)) {
            while (objects.moveToNext()) {
                // Each entry starts with "table" or "view", then for each column gives its name,
                // type, NOT NULL flag, default and primary-key position; a missing default prints
                // as null.
                StringBuilder columns = new StringBuilder(objects.getString(1));
                // notnull is quoted because NOTNULL is an SQLite keyword.
                try (Cursor info = db.rawQuery("SELECT name, type, \"notnull\", dflt_value, pk FROM pragma_table_info(?)",
                        new String[]{objects.getString(0)})) {
                    while (info.moveToNext()) {
                        columns.append(String.format(" %s %s %s %s %s", info.getString(0), info.getString(1),
                                info.getString(2), info.getString(3), info.getString(4)));
                    }
                }
                // The TreeMap sorts by name, so two layouts compare equal whatever order their
                // objects were created in.
                layout.put(objects.getString(0), columns.toString());
            }
        }
        return layout;
    }
}
