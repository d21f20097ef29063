/*
 * Builds a taxi-list request URL from the brand settings and an optional location, sends it from
 * the constructor, and turns the JSON reply into TaxiService objects for a listener. OkAsyncQuery
 * then calls onParse with the body or onError with an IOException. onError sets mTimeOut, and any
 * onParse after that reports HTTP_TIMEOUT instead of parsing. Every outcome reaches the one
 * listener, which may be null.
 */
package org.ta.easy.queries.api;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.BuildConfig;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class TaxiServices extends OkAsyncQuery {
    private final OnTaxiServiceTaskListener mListener;

    public interface OnTaxiServiceTaskListener {
        void onSuccess(List<TaxiService> items);

        void onError(ServerFails type);

        void onCacheRead();
    }

    private boolean mTimeOut = false;

    public TaxiServices(LatLng location, OnTaxiServiceTaskListener listener) {
        super();
        mListener = listener;
        // encodedPath replaces any path the domain has. For location 50.45, 30.52 the query
        // becomes get_taxi_list=1&json_view=1&lat=50.45&lng=30.52, and a null location leaves lat
        // and lng out.
        Uri.Builder uri = Uri.parse(BuildConfig.BRAND_DOMAIN).buildUpon()
                .encodedPath(String.format("/taxi_list/%s", BuildConfig.BRAND));
        uri.appendQueryParameter("get_taxi_list", "1")
                .appendQueryParameter("json_view", "1");
        if (location != null) {
            uri.appendQueryParameter("lat", String.valueOf(location.latitude))
                    .appendQueryParameter("lng", String.valueOf(location.longitude));
        }
        String url = uri.build().toString();
        Log.e("dgpfdgofdog", url);
        // mListener is assigned before this call, so callbacks caused by the request can use it.
        getQuery(url);
    }

    @Override
    protected void onParse(ResponseBody body, String bodyText, String requestUrl, int responseCode) {
        if (!mTimeOut && bodyText != null) {
            List<TaxiService> services = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(bodyText);
                JSONArray values = json.getJSONArray("taxi_list");
                if (values == null) {
                    if (mListener != null)
                        mListener.onError(ServerFails.SERVER_ERROR);
                    return;
                }
                for (int i = 0; i < values.length(); ++i) {
                    // A non-object entry throws JSONException, so one bad item discards the whole
                    // list and reports SERVER_ERROR.
                    services.add(new TaxiService(values.getJSONObject(i)));
                }
                // An empty taxi_list array gives no callback at all.
                if (mListener != null && !services.isEmpty())
                    mListener.onSuccess(services);
            } catch (JSONException e) {
                if (mListener != null)
                    mListener.onError(ServerFails.SERVER_ERROR);
            }
        } else if (mListener != null)
            mListener.onError(ServerFails.HTTP_TIMEOUT);
    }

    @Override
    public void onError(IOException exception, int responseCode) {
        mTimeOut = true;
        if (mListener != null) {
            // The range is inclusive: codes 200 to 300 report SERVER_ERROR, others such as 404
            // report HTTP_OTHER, and onCacheRead follows in both cases.
            if (responseCode >= 200 && responseCode <= 300)
                mListener.onError(ServerFails.SERVER_ERROR);
            else
                mListener.onError(ServerFails.HTTP_OTHER);
            mListener.onCacheRead();
        }
    }
}
