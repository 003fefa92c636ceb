/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a file delete. */
package com.bmob.btp.callback;

public interface DeleteFileListener {
    void onSuccess();

    void onError(int statusCode, String errorMsg);
}
