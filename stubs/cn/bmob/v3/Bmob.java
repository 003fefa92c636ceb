/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): start-up and the server's clock. */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.GetServerTimeListener;

public class Bmob {
    /** There is no remote application to connect to: the data lives on this device. */
    public static void initialize(Context context, String appId) {
    }

    /** The stand-in's clock, in seconds since the epoch. */
    public static void getServerTime(Context context, final GetServerTimeListener listener) {
        final long time = System.currentTimeMillis() / 1000;
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(time);
            }
        });
    }
}
