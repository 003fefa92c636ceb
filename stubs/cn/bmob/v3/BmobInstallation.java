/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): this device's installation, recorded once in the _Installation table for push. */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class BmobInstallation extends BmobObject {
    private final transient Context context;
    private String installationId;

    private BmobInstallation(Context context) {
        this.context = context;
        SharedPreferences prefs = BmobCloud.prefs(context);
        installationId = prefs.getString("installationId", null);
        if (installationId == null) {
            installationId = BmobCloud.newId();
            prefs.edit().putString("installationId", installationId).apply();
        }
    }

    public static BmobInstallation getCurrentInstallation(Context context) {
        return new BmobInstallation(context);
    }

    public void save() {
        JSONArray rows = BmobCloud.load(context, "_Installation");
        if (BmobCloud.indexOf(rows, "installationId", installationId) >= 0) {
            return;
        }
        insert(context, newRow());
    }
}
