/*
 * Writes a bitmap to the given path as a JPEG at quality 100 and returns the File. An IOException
 * is printed and the File is still returned, so the result does not show whether the write
 * succeeded.
 */
package cn.rendador.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把Bitmap保存为JPEG文件
 */
public class BitmapToFile {

    public static File saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
