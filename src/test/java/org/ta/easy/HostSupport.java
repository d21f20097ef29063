package org.ta.easy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests and the launcher share: the local list server, the wait for an answer, the screen.
 */
public final class HostSupport {
    private static MockWebServer server;

    private HostSupport() {
    }

    /**
     * The local server that brand.domain points at. It is started once, since BuildConfig reads
     * brand.domain once.
     */
    public static synchronized MockWebServer server() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.start();
            System.setProperty("brand.domain", "http://" + server.getHostName() + ":" + server.getPort());
        }
        return server;
    }

    /**
     * Waits until a query's answer is posted to the main thread, then runs it there.
     */
    public static void awaitAnswer() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        while (looper.isIdle()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("No answer reached the main thread");
            }
            Thread.sleep(10);
        }
        looper.idle();
    }

    /**
     * The text of the one TextView that MainActivity shows.
     */
    public static String shownText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
