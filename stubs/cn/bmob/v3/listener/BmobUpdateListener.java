/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to an update check. */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
