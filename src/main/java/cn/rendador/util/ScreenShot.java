/*
 * Draws the activity's whole window into a bitmap and saves it to one fixed file in the external
 * cache. ShareAll finds that file through getFile, and each capture overwrites the last one.
 */
package cn.rendador.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

/**
 * 截取当前界面并保存为图片文件，供ShareAll分享
 */
public class ScreenShot {

    // 截图文件名，位于外部缓存目录
    public static final String FILE_NAME = "share.jpg";

    public static File getFile(Context context) {
        return new File(context.getExternalCacheDir(), FILE_NAME);
    }

    public static void screenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Math.max(1, ...) stops createBitmap from getting a zero size, which it rejects, before
        // the window has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapToFile.saveBitmapFile(bitmap, getFile(activity).getPath());
    }
}
