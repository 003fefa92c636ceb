/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): push. No push server exists here; a push arrives as the broadcast PushConstants.ACTION_MESSAGE. */
package cn.bmob.push;

import android.content.Context;

import cn.bmob.v3.BmobInstallation;

public class BmobPush {
    /** Records this installation as the one that receives pushes. */
    public static void startWork(Context context, String appId) {
        BmobInstallation.getCurrentInstallation(context).save();
    }
}
