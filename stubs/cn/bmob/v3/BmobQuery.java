/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): queries over a
 * table. findObjects and getObject learn the table from the listener's type argument. */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

/**
 * Filters, orders and pages rows read through BmobCloud.load on the device itself, so no request
 * goes over the network. findObjects and count never report an error, whereas the Bmob SDK sends
 * each query to its cloud and can report network or server failures through the listener.
 */
public class BmobQuery<T> {
    private final List<Object[]> conditions = new ArrayList<>();   // {key, "=" | "<=" | "all", value}
    private List<String> keys;
    private final List<String> include = new ArrayList<>();
    private String order;
    /**
     * A limit of -1 lets every matching row come back when setLimit is never called, while the
     * Bmob SDK returns at most 10 rows when no limit is set.
     */
    private int limit = -1;
    private int skip;

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "=", value});
    }

    public void addWhereLessThanOrEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, "<=", value});
    }

    public void addWhereContainsAll(String key, Collection<?> values) {
        conditions.add(new Object[]{key, "all", values});
    }

    /** Only these fields (and objectId, createdAt, updatedAt) come back. */
    public void addQueryKeys(String keys) {
        this.keys = Arrays.asList(keys.split(","));
    }

    /** The pointed-to object comes back whole, else with its objectId only. */
    public void include(String key) {
        include.add(key);
    }

    /** A key, or "-key" for descending. */
    public void order(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void findObjects(Context context, final FindListener<T> listener) {
        Class<T> type = typeOf(listener);
        final List<T> found = new ArrayList<>();
        List<JSONObject> rows = select(context, type);
        for (int i = skip; i < rows.size() && (limit < 0 || i < skip + limit); i++) {
            found.add(BmobCloud.fromJson(context, shown(rows.get(i)), type, include));
        }
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(found);
            }
        });
    }

    public void getObject(Context context, final String objectId, final GetListener<T> listener) {
        Class<T> type = typeOf(listener);
        JSONArray rows = BmobCloud.load(context, BmobCloud.table(type));
        int index = BmobCloud.indexOf(rows, "objectId", objectId);
        final T found = index < 0 ? null : BmobCloud.fromJson(context, shown(rows.optJSONObject(index)), type, include);
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                if (found == null) {
                    listener.onFailure(BmobCloud.NOT_FOUND, "object not found for " + objectId);
                } else {
                    listener.onSuccess(found);
                }
            }
        });
    }

    public void count(Context context, Class<T> type, final CountListener listener) {
        final int count = select(context, type).size();
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(count);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeOf(Object listener) {
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }

    /** The rows that meet every condition, in the asked order (ties keep the order of saving, reversed for "-"). */
    private List<JSONObject> select(Context context, Class<?> type) {
        JSONArray all = BmobCloud.load(context, BmobCloud.table(type));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (matches(all.optJSONObject(i))) {
                rows.add(all.optJSONObject(i));
            }
        }
        if (order != null) {
            final boolean descending = order.startsWith("-");
            final String key = descending ? order.substring(1) : order;
            if (descending) {
                Collections.reverse(rows);
            }
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int result = compareValues(a.opt(key), b.opt(key));
                    return descending ? -result : result;
                }
            });
        }
        return rows;
    }

    private boolean matches(JSONObject row) {
        for (Object[] condition : conditions) {
            Object value = valueOf(row.opt((String) condition[0]));
            Object wanted = condition[2];
            if (condition[1].equals("=")) {
                wanted = wanted instanceof BmobObject ? ((BmobObject) wanted).getObjectId() : wanted;
                if (value == null || !String.valueOf(value).equals(String.valueOf(wanted))) {
                    return false;
                }
            } else if (condition[1].equals("<=")) {
                wanted = wanted instanceof BmobDate ? BmobCloud.format(((BmobDate) wanted).getDate()) : wanted;
                if (value == null || compareValues(value, wanted) > 0) {
                    return false;
                }
            } else {
                JSONArray array = row.optJSONArray((String) condition[0]);
                List<String> present = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    present.add(String.valueOf(array.opt(i)));
                }
                for (Object item : (Collection<?>) wanted) {
                    if (!present.contains(String.valueOf(item))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** A pointer stands for its objectId. */
    private static Object valueOf(Object value) {
        return value instanceof JSONObject ? ((JSONObject) value).optString("objectId", null) : value;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private JSONObject shown(JSONObject row) {
        if (keys == null) {
            return row;
        }
        JSONObject shown = new JSONObject();
        for (String key : keys) {
            copy(row, shown, key.trim());
        }
        for (String key : new String[]{"objectId", "createdAt", "updatedAt"}) {
            copy(row, shown, key);
        }
        return shown;
    }

    private static void copy(JSONObject from, JSONObject to, String key) {
        try {
            to.putOpt(key, from.opt(key));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
