package com.valmezo.itmooc.itmoocandroid.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the picture the avatar flow is working on (camera shot, copied album picture, then the
 * cropped result) as file:// Uris, and starts the system crop screen. Everything is static, so
 * the state survives between the activity results of one flow.
 */
public class ImageUtils {

    /**
     * 1 while a camera flow runs, 2 while an album flow runs; set by the caller.
     */
    public static int state = 0;

    public static final int REQUEST_CODE_CROP = 5003;  //裁剪请求码

    private static Uri currentUri = null;  //当前处理的图片

    /**
     * A new, empty JPEG file for the camera to write into, under the external storage folder
     * "MemberShipAvatars". It becomes the current picture.
     */
    public static Uri getImageUri() {
        File dir = new File(Environment.getExternalStorageDirectory(), "MemberShipAvatars");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        currentUri = Uri.fromFile(file);
        return currentUri;
    }

    /**
     * The picture set last by getImageUri, copyImageUri or cropImageUri; null before any of them.
     */
    public static Uri getCurrentUri() {
        return currentUri;
    }

    /**
     * Copies the picked picture (any Uri the content resolver can open) into the app's own
     * pictures folder and makes the copy the current picture. If the copy fails, the picked Uri
     * itself becomes current.
     */
    public static void copyImageUri(Activity activity, Uri uri) {
        File file = new File(imageDir(activity), "album_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            currentUri = Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            Log.w("ImageUtils", "copyImageUri failed, cropping the picked picture itself", e);
            currentUri = uri;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Starts the system crop screen ("com.android.camera.action.CROP") on uri, square, scaled to
     * outputX by outputY, for result with request code 5003. The crop is written as a JPEG to a
     * new file in the app's pictures folder, which becomes the current picture, so after the
     * result getCurrentUri() points at the cropped image.
     */
    public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY) {
        File file = new File(imageDir(activity), "crop_" + System.currentTimeMillis() + ".jpg");
        Uri output = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        currentUri = output;
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        } catch (ActivityNotFoundException e) {
            Log.w("ImageUtils", "no crop screen on this device", e);
        }
    }

    /**
     * The app's external pictures folder, or its internal files folder when external storage is
     * not available.
     */
    private static File imageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
