/*
 * Opens a share chooser for the image ScreenShot last wrote, passing it as a file URI.
 * ScreenShot.screenShot has to run first, or the shared file is missing or holds an old capture.
 */
package cn.rendador.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 分享ScreenShot保存的截图
 */
public class ShareAll {

    public static void sharePicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ScreenShot.getFile(activity)));
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
