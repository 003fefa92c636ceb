/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the "server".
 * Each table (_User for BmobUser and its subclasses,
 * _Installation, else the class's simple name) is a JSON array
 * in the app's files folder; the signed-in user is kept in the app's preferences. Answers reach
 * their listeners later on the main thread, as a network reply would. */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.listener.DoneListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class BmobCloud {
    public static final int NOT_FOUND = 101;
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BmobCloud() {
    }

    /** Delivers an answer later on the main thread, never from inside the call. */
    public static void reply(Runnable answer) {
        MAIN.post(answer);
    }

    /** Answers a request with success (code 0) or the failure with its code and message. */
    public static void answer(final DoneListener listener, final int code, final String msg) {
        reply(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(code, msg);
                }
            }
        });
    }

    public static File folder(Context context, String name) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "bmob/" + name);
        dir.mkdirs();
        return dir;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("bmob", Context.MODE_PRIVATE);
    }

    public static String now() {
        return format(new Date());
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    static String table(Class<?> type) {
        if (type == BmobInstallation.class) {
            return "_Installation";
        }
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    private static File file(Context context, String table) {
        return new File(folder(context, "tables"), table + ".json");
    }

    static JSONArray load(Context context, String table) {
        File file = file(context, table);
        if (!file.exists()) {
            return new JSONArray();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new JSONArray(new String(data, "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void store(Context context, String table, JSONArray rows) {
        try (FileOutputStream out = new FileOutputStream(file(context, table))) {
            out.write(rows.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static int indexOf(JSONArray rows, String key, Object value) {
        for (int i = 0; i < rows.length(); i++) {
            if (value != null && value.equals(rows.optJSONObject(i).opt(key))) {
                return i;
            }
        }
        return -1;
    }

    /** The fields a class and its parents up to BmobObject declare, without static or transient ones. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != BmobObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The non-null fields of an object; a BmobObject inside is kept as a pointer to its objectId. */
    static JSONObject toJson(Object object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value != null) {
                    json.put(field.getName(), toValue(value));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static Object toValue(Object value) throws JSONException {
        if (value instanceof BmobObject) {
            return new JSONObject().put("__type", "Pointer")
                    .put("className", table(value.getClass()))
                    .put("objectId", ((BmobObject) value).getObjectId());
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return toJson(value);
    }

    /** A record as an object of the given class; the password never comes back. */
    static <T> T fromJson(Context context, JSONObject row, Class<T> type, List<String> include) {
        try {
            T object = type.newInstance();
            fill(context, object, row, include);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void fill(Context context, Object object, JSONObject row, List<String> include) {
        try {
            for (Field field : fields(object.getClass())) {
                Object value = row.opt(field.getName());
                if (value != null && value != JSONObject.NULL && !field.getName().equals("password")) {
                    field.set(object, fromValue(context, value, field.getType(), include != null && include.contains(field.getName())));
                }
            }
            if (object instanceof BmobObject) {
                BmobObject bmobObject = (BmobObject) object;
                bmobObject.setObjectId(row.optString("objectId", null));
                bmobObject.createdAt = row.optString("createdAt", null);
                bmobObject.updatedAt = row.optString("updatedAt", null);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object fromValue(Context context, Object value, Class<?> type, boolean include) {
        if (BmobObject.class.isAssignableFrom(type) && value instanceof JSONObject) {
            JSONObject pointer = (JSONObject) value;
            JSONObject row = pointer;
            if (include) {
                JSONArray rows = load(context, pointer.optString("className"));
                int index = indexOf(rows, "objectId", pointer.optString("objectId"));
                if (index >= 0) {
                    row = rows.optJSONObject(index);
                }
            }
            return fromJson(context, row, type, null);
        }
        if (value instanceof JSONObject) {
            return fromJson(context, (JSONObject) value, type, null);
        }
        if (type == Integer.class && value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value;
    }
}
