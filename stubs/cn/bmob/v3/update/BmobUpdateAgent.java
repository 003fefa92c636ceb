/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the update check. There is no update server, so no newer version is ever found and nothing is shown. */
package cn.bmob.v3.update;

import android.content.Context;

import cn.bmob.v3.BmobCloud;
import cn.bmob.v3.listener.BmobUpdateListener;

public class BmobUpdateAgent {
    /** The status for "no newer version". */
    public static final int NO_UPDATE = 1;

    private static BmobUpdateListener listener;

    public static void setUpdateListener(BmobUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        final BmobUpdateListener answer = listener;
        if (answer != null) {
            BmobCloud.reply(new Runnable() {
                @Override
                public void run() {
                    answer.onUpdateReturned(NO_UPDATE, null);
                }
            });
        }
    }
}
