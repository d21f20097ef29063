package org.ta.easy.instances;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.utils.base.ServicesTable;

/**
 * One entry of the brand's taxi_list: a service as ServicesTable stores it.
 */
public class TaxiService {
    private final long mId;
    private final String mProtocol;
    private final String mIp;
    private final String mFormat;
    private final String mDetail;

    /**
     * Throws JSONException when a key is missing or srv_id is not a number.
     */
    public TaxiService(JSONObject object) throws JSONException {
        mId = object.getLong(ServicesTable.Columns.ID);
        mProtocol = object.getString(ServicesTable.Columns.PROTOCOL);
        mIp = object.getString(ServicesTable.Columns.IP);
        mFormat = object.getString(ServicesTable.Columns.FORMAT);
        mDetail = object.getString(ServicesTable.Columns.DETAIL);
    }

    public long getId() {
        return mId;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getIp() {
        return mIp;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getDetail() {
        return mDetail;
    }
}
