/*
 * Sends the list query without a location as soon as the screen exists, then waits for one of the
 * three listener calls. A fresh list and a cache read both end in showServices. showServices
 * always draws from the services table and never from the list in memory, so the screen shows
 * whatever is cached.
 */
package org.ta.easy;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.ServicesTable;

/**
 * The app's start: fetches the brand's taxi list, caches it in the services table and shows it,
 * one line a service. When the list can't be had, it shows the list cached by an earlier run.
 */
public class MainActivity extends Activity implements TaxiServices.OnTaxiServiceTaskListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private TextView mServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mServices = new TextView(this);
        setContentView(mServices);
        // A null location leaves lat and lng out of the request, as TaxiServicesTest checks;
        // creating the object is enough to send it.
        new TaxiServices(null, this);
    }

    @Override
    public void onSuccess(List<TaxiService> items) {
        ContentValues[] rows = new ContentValues[items.size()];
        for (int i = 0; i < rows.length; ++i) {
            TaxiService item = items.get(i);
            rows[i] = new ContentValues();
            rows[i].put(ServicesTable.Columns.ID, item.getId());
            rows[i].put(ServicesTable.Columns.PROTOCOL, item.getProtocol());
            rows[i].put(ServicesTable.Columns.IP, item.getIp());
            rows[i].put(ServicesTable.Columns.FORMAT, item.getFormat());
            rows[i].put(ServicesTable.Columns.DETAIL, item.getDetail());
        }
        // Clearing first makes the new list replace the cache. Without it, rows from an earlier
        // list, such as an srv_id 9 no longer served, would stay, and a repeated srv_id would be
        // rejected by the table.
        getContentResolver().delete(ServicesTable.CONTENT_URI, null, null);
        getContentResolver().bulkInsert(ServicesTable.CONTENT_URI, rows);
        showServices();
    }

    @Override
    public void onError(ServerFails type) {
        // Nothing is drawn here; TaxiServicesTest expects onCacheRead to come after a failed
        // answer, and that call draws the cached list.
        Log.e(TAG, "The taxi list failed: " + type);
    }

    @Override
    public void onCacheRead() {
        showServices();
    }

    private void showServices() {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = getContentResolver().query(ServicesTable.CONTENT_URI,
                new String[]{ServicesTable.Columns.DETAIL, ServicesTable.Columns.IP}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 0 is the detail and column 1 the IP, in the projection's order, so a row
                // gives for example "Taxi 1 taxi1.example".
                text.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append('\n');
            }
        }
        mServices.setText(text);
    }
}
