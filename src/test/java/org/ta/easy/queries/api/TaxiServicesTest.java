/*
 * Drives TaxiServices directly with a listener that records each callback by name, so a test can
 * assert which callbacks came and in what order. Each fetch queues the answer, sends the query,
 * waits for the request to reach the server and then runs what was posted to the main thread. The
 * recorded lists persist between fetches unless a test clears them.
 */
package org.ta.easy.queries.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.BuildConfig;
import org.ta.easy.HostSupport;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * The list query against a local server that brand.domain points at.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiServicesTest {
    private static final String ENTRY =
            "{\"srv_id\":3,\"web\":\"https\",\"srv_ip\":\"taxi3.example\",\"srv_f\":\"json\",\"srv_info\":\"Taxi 3\"}";

    /**
     * Holds "success", "cache" or a ServerFails name, one entry for each callback.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<TaxiService> services = new ArrayList<>();
    private final TaxiServices.OnTaxiServiceTaskListener listener = new TaxiServices.OnTaxiServiceTaskListener() {
        @Override
        public void onSuccess(List<TaxiService> items) {
            calls.add("success");
            services.addAll(items);
        }

        @Override
        public void onError(ServerFails type) {
            calls.add(type.name());
        }

        @Override
        public void onCacheRead() {
            calls.add("cache");
        }
    };

    /**
     * Asks for the list, answered with the given response; returns the URL that reached the server.
     */
    private HttpUrl fetch(LatLng location, MockResponse answer) throws Exception {
        // Queuing the answer before the query lets the server reply at once.
        HostSupport.server().enqueue(answer);
        new TaxiServices(location, listener);
        HttpUrl url = HostSupport.server().takeRequest(10, TimeUnit.SECONDS).getRequestUrl();
        HostSupport.awaitAnswer();
        return url;
    }

    @Test
    public void fetchesTheBrandsListWithAndWithoutALocation() throws Exception {
        HttpUrl url = fetch(new LatLng(55.75, 37.62), new MockResponse().setBody("{\"taxi_list\":[" + ENTRY + "]}"));
        assertEquals("/taxi_list/" + BuildConfig.BRAND, url.encodedPath());
        assertEquals("1", url.queryParameter("get_taxi_list"));
        assertEquals("1", url.queryParameter("json_view"));
        assertEquals("55.75", url.queryParameter("lat"));
        assertEquals("37.62", url.queryParameter("lng"));
        assertEquals(Arrays.asList("success"), calls);
        TaxiService service = services.get(0);
        assertEquals(Arrays.asList(3L, "https", "taxi3.example", "json", "Taxi 3"), Arrays.asList(service.getId(),
                service.getProtocol(), service.getIp(), service.getFormat(), service.getDetail()));

        url = fetch(null, new MockResponse().setBody("{\"taxi_list\":[" + ENTRY + "," + ENTRY + "]}"));
        assertEquals("1", url.queryParameter("get_taxi_list"));
        assertNull(url.queryParameter("lat"));
        assertNull(url.queryParameter("lng"));
        assertEquals(Arrays.asList("success", "success"), calls);
        // services still holds the first fetch's entry, so 1 plus these 2 gives 3.
        assertEquals(3, services.size());
    }

    @Test
    public void failedAnswersReportTheirKindThenReadTheCache() throws Exception {
        // A 500 is not a success, so OkAsyncQuery passes it to onError with its code; the test
        // expects HTTP_OTHER and then a cache read.
        fetch(null, new MockResponse().setResponseCode(500));
        assertEquals(Arrays.asList("HTTP_OTHER", "cache"), calls);

        calls.clear();
        // The 200 headers arrive, but reading the body fails. OkAsyncQuery then posts the
        // IOException with code 200, which the test expects back as SERVER_ERROR.
        fetch(null, new MockResponse().setBody("{\"taxi_list\":[" + ENTRY + "]}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals(Arrays.asList("SERVER_ERROR", "cache"), calls);
    }

    @Test
    public void aMalformedEntryDiscardsTheListAndAnEmptyListCallsNothing() throws Exception {
        // The second entry has only srv_id, so building its TaxiService throws JSONException. The
        // test expects the whole list dropped, SERVER_ERROR, and no cache read.
        fetch(null, new MockResponse().setBody("{\"taxi_list\":[" + ENTRY + ",{\"srv_id\":4}]}"));
        assertEquals(Arrays.asList("SERVER_ERROR"), calls);

        calls.clear();
        // An empty list is expected to produce no callback at all, neither success nor a cache
        // read.
        fetch(null, new MockResponse().setBody("{\"taxi_list\":[]}"));
        assertEquals(Arrays.asList(), calls);
    }
}
