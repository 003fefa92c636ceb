/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): a stored file; see com.bmob.BmobProFile. */
package cn.bmob.v3.datatype;

import android.content.Context;

public class BmobFile {
    private String filename;
    private String url;

    public BmobFile() {
    }

    public BmobFile(String filename, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileUrl(Context context) {
        return url;
    }
}
