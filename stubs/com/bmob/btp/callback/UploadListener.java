/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): the answer to a file upload. */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener {
    void onSuccess(String fileName, String url, BmobFile file);

    void onProgress(int ratio);

    void onError(int statusCode, String errorMsg);
}
