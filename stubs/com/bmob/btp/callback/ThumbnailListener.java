/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a thumbnail task. */
package com.bmob.btp.callback;

public interface ThumbnailListener {
    void onSuccess(String thumbnailName, String thumbnailUrl);

    void onError(int statusCode, String errorMsg);
}
