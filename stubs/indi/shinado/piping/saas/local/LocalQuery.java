// Stand-in for the hosted cloud backend's query, run over a table kept in a local JSON file.
package indi.shinado.piping.saas.local;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.IQuery;

class LocalQuery implements IQuery {

    /**
     * Tables of redeem codes and purchase orders: only the hosted service can vouch for them, so
     * this stand-in finds no row in them, whatever its files hold.
     */
    private static final List<String> PURCHASE_TABLES = Arrays.asList("Premium", "Purchases");

    private final File folder;
    private final String table;
    private final Map<String, Object> equal = new LinkedHashMap<>();
    private final Map<String, Date> greater = new LinkedHashMap<>();
    private String descendingKey;

    LocalQuery(File folder, String table) {
        this.folder = folder;
        this.table = table;
    }

    @Override
    public IQuery equalTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    @Override
    public IQuery greaterThan(String key, Date date) {
        greater.put(key, date);
        return this;
    }

    @Override
    public IQuery orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    @Override
    public void find(final IFoundCallback callback) {
        final List<LocalObject> found = new ArrayList<>();
        try {
            JSONArray rows = PURCHASE_TABLES.contains(table) ? new JSONArray() : LocalCloud.read(folder, table);
            for (int i = 0; i < rows.length(); i++) {
                LocalObject object = new LocalObject(folder, table, rows.getJSONObject(i));
                if (matches(object)) {
                    found.add(object);
                }
            }
        } catch (IOException | JSONException e) {
            LocalCloud.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed();
                }
            });
            return;
        }
        if (descendingKey != null) {
            Collections.sort(found, new Comparator<LocalObject>() {
                @Override
                public int compare(LocalObject a, LocalObject b) {
                    return compareValues(b.get(descendingKey), a.get(descendingKey));
                }
            });
        }
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.onFound(found);
            }
        });
    }

    private boolean matches(LocalObject object) {
        for (Map.Entry<String, Object> condition : equal.entrySet()) {
            if (compareValues(object.get(condition.getKey()), condition.getValue()) != 0) {
                return false;
            }
        }
        for (Map.Entry<String, Date> condition : greater.entrySet()) {
            Date date = object.getDate(condition.getKey());
            if (date == null || !date.after(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Numbers by value, dates by time, anything else by its text; a missing value comes first. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        Date dateA = LocalCloud.toDate(a);
        Date dateB = LocalCloud.toDate(b);
        if (dateA != null && dateB != null) {
            return dateA.compareTo(dateB);
        }
        return a.toString().compareTo(b.toString());
    }
}
