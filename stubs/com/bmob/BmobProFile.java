/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): file storage.
 * Files are copied into the app's files folder and answered with file:// urls. */
package com.bmob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.bmob.v3.BmobCloud;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;

/**
 * Serves uploads, thumbnails and deletes from the app's own files folder, answering through
 * BmobCloud.reply instead of the Bmob file service.
 */
public class BmobProFile {
    private static final int FAILED = 9015;

    private final File folder;

    private BmobProFile(Context context) {
        folder = BmobCloud.folder(context, "files");
    }

    public static BmobProFile getInstance(Context context) {
        return new BmobProFile(context);
    }

    /** Copies the file into storage and answers its stored name, url and a BmobFile with that url. */
    public void upload(String path, final UploadListener listener) {
        File source = new File(path);
        final File stored = new File(folder, BmobCloud.newId() + "_" + source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(stored)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            final String msg = "upload failed: " + e.getMessage();
            BmobCloud.reply(new Runnable() {
                @Override
                public void run() {
                    listener.onError(FAILED, msg);
                }
            });
            return;
        }
        final String url = Uri.fromFile(stored).toString();
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                // Progress is reported once, as 100, after the whole copy, while the Bmob SDK
                // reports progress as the upload goes.
                listener.onProgress(100);
                listener.onSuccess(stored.getName(), url, new BmobFile(stored.getName(), url));
            }
        });
    }

    /** Writes a copy of the stored picture at half its size and answers its name and url. */
    public void submitThumnailTask(String fileName, int ruleId, final ThumbnailListener listener) {
        // ruleId is ignored and the copy is always half size, whereas the Bmob SDK applies the
        // thumbnail rule with that id.
        Bitmap picture = BitmapFactory.decodeFile(new File(folder, fileName).getPath());
        final File thumbnail = new File(folder, "thumb_" + fileName);
        boolean written = false;
        if (picture != null) {
            Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / 2),
                    Math.max(1, picture.getHeight() / 2), true);
            try (OutputStream out = new FileOutputStream(thumbnail)) {
                written = small.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                written = false;
            }
        }
        final boolean done = written;
        final String url = Uri.fromFile(thumbnail).toString();
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    listener.onSuccess(thumbnail.getName(), url);
                } else {
                    listener.onError(FAILED, "no picture to make a thumbnail of");
                }
            }
        });
    }

    /** Stored files are not protected here, so the url itself already loads. */
    public String signURL(String fileName, String url, String accessKey, long effectTime, String secretKey) {
        return url;
    }

    public void deleteFile(String fileName, final DeleteFileListener listener) {
        final boolean deleted = fileName != null && new File(folder, fileName).delete();
        final String msg = "file not found: " + fileName;
        BmobCloud.reply(new Runnable() {
            @Override
            public void run() {
                if (deleted) {
                    listener.onSuccess();
                } else {
                    listener.onError(FAILED, msg);
                }
            }
        });
    }
}
