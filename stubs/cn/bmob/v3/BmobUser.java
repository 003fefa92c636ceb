/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): user accounts.
 * The signed-in user is kept in the app's preferences, without its password. No mail can be sent
 * here: requestEmailVerify stands for the mail and its link being followed. */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;

/**
 * Keeps every account as a row of a local _User table read and written through BmobCloud, so
 * sign-up, login and the email requests are decided on the device, while the Bmob SDK asks its
 * cloud.
 */
public class BmobUser extends BmobObject {
    private static final String CURRENT_USER = "currentUser";

    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** Only the server sets emailVerified. */
    @Override
    JSONObject fields() {
        JSONObject row = super.fields();
        row.remove("emailVerified");
        return row;
    }

    public void signUp(Context context, SaveListener listener) {
        JSONArray rows = BmobCloud.load(context, "_User");
        if (BmobCloud.indexOf(rows, "username", username) >= 0) {
            BmobCloud.answer(listener, 202, "username '" + username + "' already taken.");
            return;
        }
        JSONObject row = newRow();
        try {
            row.put("emailVerified", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        insert(context, row);
        emailVerified = false;
        BmobCloud.answer(listener, 0, null);
    }

    /** Checks username and password and makes this user the current one. */
    public void login(Context context, SaveListener listener) {
        JSONArray rows = BmobCloud.load(context, "_User");
        int index = BmobCloud.indexOf(rows, "username", username);
        if (index < 0 || password == null || !password.equals(rows.optJSONObject(index).optString("password"))) {
            BmobCloud.answer(listener, 101, "username or password incorrect.");
            return;
        }
        JSONObject row = rows.optJSONObject(index);
        BmobCloud.fill(context, this, row, null);
        keep(context, row);
        BmobCloud.answer(listener, 0, null);
    }

    private static void keep(Context context, JSONObject row) {
        JSONObject kept;
        try {
            kept = new JSONObject(row.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        kept.remove("password");
        BmobCloud.prefs(context).edit().putString(CURRENT_USER, kept.toString()).apply();
    }

    /** An update of the current user's record refreshes the kept copy. */
    @Override
    void updated(Context context, JSONObject row) {
        JSONObject kept = kept(context);
        if (kept != null && kept.optString("objectId").equals(row.optString("objectId"))) {
            keep(context, row);
        }
    }

    private static JSONObject kept(Context context) {
        String kept = BmobCloud.prefs(context).getString(CURRENT_USER, null);
        try {
            return kept == null ? null : new JSONObject(kept);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T getCurrentUser(Context context, Class<T> type) {
        JSONObject kept = kept(context);
        return kept == null ? null : BmobCloud.fromJson(context, kept, type, null);
    }

    public static void logOut(Context context) {
        BmobCloud.prefs(context).edit().remove(CURRENT_USER).apply();
    }

    /**
     * Only checks that some user has this email and sends nothing, unlike the Bmob SDK, which has
     * a password reset mail sent to that address.
     */
    public static void resetPasswordByEmail(Context context, String email, ResetPasswordByEmailListener listener) {
        boolean known = BmobCloud.indexOf(BmobCloud.load(context, "_User"), "email", email) >= 0;
        BmobCloud.answer(listener, known ? 0 : 205, "no user found with email " + email);
    }

    public static void requestEmailVerify(Context context, String email, EmailVerifyListener listener) {
        JSONArray rows = BmobCloud.load(context, "_User");
        int index = BmobCloud.indexOf(rows, "email", email);
        if (index >= 0) {
            try {
                rows.optJSONObject(index).put("emailVerified", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            BmobCloud.store(context, "_User", rows);
        }
        BmobCloud.answer(listener, index < 0 ? 205 : 0, "no user found with email " + email);
    }
}
