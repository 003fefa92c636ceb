/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): a record of a
 * table. save stores the non-null fields and sets the objectId; update writes only the non-null
 * fields it carries and the addUnique / removeAll array operations; delete removes the record. */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {
    private String objectId;
    transient String createdAt;
    transient String updatedAt;
    /** Array operations waiting for the next save or update: key → values to add (true) or remove (false). */
    private final transient Map<String, Object[]> arrayOps = new LinkedHashMap<>();

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Adds the value to the array under key, unless it is there already. */
    public void addUnique(String key, Object value) {
        List<Object> values = new ArrayList<>();
        values.add(value);
        arrayOps.put(key, new Object[]{true, values});
    }

    /** Removes every one of the values from the array under key. */
    public void removeAll(String key, Collection<?> values) {
        arrayOps.put(key, new Object[]{false, values});
    }

    public void save(Context context, SaveListener listener) {
        insert(context, newRow());
        BmobCloud.answer(listener, 0, null);
    }

    /** The fields of a new record, with its objectId and times. */
    JSONObject newRow() {
        JSONObject row = fields();
        String time = BmobCloud.now();
        try {
            applyArrayOps(row);
            row.put("objectId", BmobCloud.newId());
            row.put("createdAt", time);
            row.put("updatedAt", time);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    /** Stores a new record and takes its objectId and times. */
    void insert(Context context, JSONObject row) {
        String table = BmobCloud.table(getClass());
        JSONArray rows = BmobCloud.load(context, table);
        rows.put(row);
        BmobCloud.store(context, table, rows);
        objectId = row.optString("objectId");
        createdAt = row.optString("createdAt");
        updatedAt = row.optString("updatedAt");
    }

    public void update(Context context, UpdateListener listener) {
        update(context, objectId, listener);
    }

    public void update(Context context, String objectId, UpdateListener listener) {
        String table = BmobCloud.table(getClass());
        JSONArray rows = BmobCloud.load(context, table);
        int index = BmobCloud.indexOf(rows, "objectId", objectId);
        if (index < 0) {
            BmobCloud.answer(listener, BmobCloud.NOT_FOUND, "object not found for " + objectId);
            return;
        }
        JSONObject row = rows.optJSONObject(index);
        try {
            JSONObject changes = fields();
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, changes.get(key));
            }
            applyArrayOps(row);
            row.put("updatedAt", BmobCloud.now());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BmobCloud.store(context, table, rows);
        updatedAt = row.optString("updatedAt");
        updated(context, row);
        BmobCloud.answer(listener, 0, null);
    }

    /** Called after a record of this class was updated. */
    void updated(Context context, JSONObject row) {
    }

    public void delete(Context context, DeleteListener listener) {
        String table = BmobCloud.table(getClass());
        JSONArray rows = BmobCloud.load(context, table);
        int index = BmobCloud.indexOf(rows, "objectId", objectId);
        if (index >= 0) {
            rows.remove(index);
            BmobCloud.store(context, table, rows);
        }
        BmobCloud.answer(listener, index < 0 ? BmobCloud.NOT_FOUND : 0, "object not found for " + objectId);
    }

    /** The fields that a save or update writes. */
    JSONObject fields() {
        return BmobCloud.toJson(this);
    }

    private void applyArrayOps(JSONObject row) throws JSONException {
        for (Map.Entry<String, Object[]> op : arrayOps.entrySet()) {
            JSONArray old = row.optJSONArray(op.getKey());
            List<Object> values = new ArrayList<>();
            for (int i = 0; old != null && i < old.length(); i++) {
                values.add(old.get(i));
            }
            Collection<?> given = (Collection<?>) op.getValue()[1];
            if ((Boolean) op.getValue()[0]) {
                for (Object value : given) {
                    if (!values.contains(value)) {
                        values.add(value);
                    }
                }
            } else {
                values.removeAll(given);
            }
            row.put(op.getKey(), new JSONArray(values));
        }
        arrayOps.clear();
    }
}
