// Stand-in for the hosted cloud backend's object (one row of a table), kept in a local JSON file.
package indi.shinado.piping.saas.local;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;

class LocalObject implements ISObject {

    private final File folder;
    private final String table;
    private JSONObject data;
    private final List<String> increments = new ArrayList<>();

    LocalObject(File folder, String table, JSONObject data) {
        this.folder = folder;
        this.table = table;
        this.data = data;
    }

    Object get(String key) {
        return data.isNull(key) ? null : data.opt(key);
    }

    @Override
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public int getInt(String key) {
        return data.optInt(key, 0);
    }

    @Override
    public boolean getBoolean(String key) {
        return data.optBoolean(key, false);
    }

    @Override
    public Date getDate(String key) {
        return LocalCloud.toDate(get(key));
    }

    @Override
    public void put(String key, Object value) {
        try {
            data.put(key, value instanceof Date ? LocalCloud.formatDate((Date) value)
                    : JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void setObjectId(String objectId) {
        put("objectId", objectId);
    }

    @Override
    public void increment(String key) {
        increments.add(key);
    }

    @Override
    public void save(final ISucceedCallback callback) {
        String objectId = getString("objectId");
        try {
            data = LocalCloud.save(folder, table, objectId, data, increments);
            increments.clear();
            final String savedId = getString("objectId");
            LocalCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSucceed(savedId);
                    }
                }
            });
        } catch (final IOException | JSONException e) {
            LocalCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail(e.getMessage());
                    }
                }
            });
        }
    }
}
