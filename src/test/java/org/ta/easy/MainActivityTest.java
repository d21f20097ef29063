/*
 * Starts MainActivity twice in one test against the shared local server, so the second start sees
 * the cache that the first one wrote. A stale row goes in beforehand to show that the fresh list
 * replaces the cache rather than adding to it.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.utils.base.ServicesTable;

/**
 * The app's start against a local list server: the list is shown and cached, and the cache is
 * shown when the server fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String entry(int id) {
        return String.format("{\"srv_id\":%d,\"web\":\"https\",\"srv_ip\":\"taxi%d.example\",\"srv_f\":\"json\",\"srv_info\":\"Taxi %d\"}", id, id, id);
    }

    /**
     * The server holds the request until its answer is queued, so the answer is handled here and
     * not while the activity is set up.
     */
    private static String start(MockResponse answer) throws Exception {
        MockWebServer server = HostSupport.server();
        // setup() runs onCreate, which already sends the request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server.enqueue(answer);
        // Waits up to 10 seconds for the activity's request to reach the server before the main
        // thread is polled for the answer.
        server.takeRequest(10, TimeUnit.SECONDS);
        HostSupport.awaitAnswer();
        return HostSupport.shownText(activity);
    }

    @Test
    public void showsAndCachesTheListThenShowsTheCacheWhenTheServerFails() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues stale = new ContentValues();
        stale.put(ServicesTable.Columns.ID, 9);
        stale.put(ServicesTable.Columns.PROTOCOL, "http");
        stale.put(ServicesTable.Columns.IP, "old.example");
        stale.put(ServicesTable.Columns.FORMAT, "json");
        stale.put(ServicesTable.Columns.DETAIL, "Old");
        resolver.insert(ServicesTable.CONTENT_URI, stale);
        // The stale srv_id 9 ("Old") must not appear: the text lists only the two served entries,
        // each as its detail, then its IP.
        String shown = "Taxi 1 taxi1.example\nTaxi 2 taxi2.example\n";

        assertEquals(shown, start(new MockResponse().setBody("{\"taxi_list\":[" + entry(1) + "," + entry(2) + "]}")));
        try (Cursor cached = resolver.query(ServicesTable.CONTENT_URI, new String[]{ServicesTable.Columns.ID},
                null, null, ServicesTable.Columns.ID)) {
            assertEquals(2, cached.getCount());
            // Sorted by srv_id, the last row is 2, so of ids 1, 2 and 9 only the served ones
            // remain.
            cached.moveToLast();
            assertEquals(2, cached.getInt(0));
        }

        // The test expects a 503 to give HTTP_OTHER and then a cache read, so the second activity
        // shows the same text from the cache alone.
        assertEquals(shown, start(new MockResponse().setResponseCode(503)));
    }
}
