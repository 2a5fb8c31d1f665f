package com.valmezo.itmooc.itmoocandroid.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.valmezo.itmooc.itmoocandroid.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: server image URLs, Glide loading into ImageViews, and decoding, rotating and
 * encoding photos for upload.
 */
public class ImgUtil {

    private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;  //占位图颜色（浅灰）
    private static final int MAX_PHOTO_SIDE = 1280;           //拍照图片最长边（像素）
    private static final int UPLOAD_QUALITY = 80;             //上传图片JPEG质量

    /**
     * Turns an image path stored by the server into a full URL under the app root, for example
     * "/upload/a.jpg" gives "{appRoot}/upload/a.jpg" and "upload/a.jpg" the same. A path that is
     * already an http(s) URL is returned unchanged, and null or "" gives "".
     */
    public static String getImgUrl(String path) {
        if (path == null) {
            return "";
        }
        String p = path.trim();
        if (p.isEmpty()) {
            return "";
        }
        String lower = p.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return p;
        }
        MyApplication app = MyApplication.getInstance();
        if (app == null) {
            return p;
        }
        String root = app.getAppRoot();
        if (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        return p.startsWith("/") ? root + p : root + "/" + p;
    }

    /**
     * Loads the image at path (a stored path or a full URL, see getImgUrl) into the view as it
     * is. A null or empty path leaves a grey placeholder.
     */
    public static void showImg(ImageView imageView, String path) {
        if (!canLoad(imageView, path)) {
            return;
        }
        Glide.with(imageView.getContext())
                .load(getImgUrl(path))
                .placeholder(placeholder())
                .error(placeholder())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    /**
     * Like showImg(ImageView, String), but the image is center-cropped and its corners are
     * rounded with a radius in dp (see GlideRoundImage).
     */
    public static void showImg(ImageView imageView, String path, int radius) {
        if (!canLoad(imageView, path)) {
            return;
        }
        Context context = imageView.getContext();
        Glide.with(context)
                .load(getImgUrl(path))
                .placeholder(placeholder())
                .error(placeholder())
                .transform(new CenterCrop(context), new GlideRoundImage(context, radius))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(imageView);
    }

    /**
     * False, after showing the placeholder, when there is nothing to load. A pending load on a
     * recycled row is cleared so it cannot overwrite the placeholder. Views of a finished screen
     * are left alone: Glide refuses to start a load for a destroyed activity.
     */
    private static boolean canLoad(ImageView imageView, String path) {
        if (imageView == null) {
            return false;
        }
        Context context = imageView.getContext();
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return false;
        }
        if (path == null || path.trim().isEmpty()) {
            Glide.clear(imageView);
            imageView.setImageDrawable(placeholder());
            return false;
        }
        return true;
    }

    private static Drawable placeholder() {
        return new ColorDrawable(PLACEHOLDER_COLOR);
    }

    /**
     * Decodes the image file at path, scaled down by a power of two so that it stays at least
     * reqWidth by reqHeight where the file allows. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Prepares a camera photo for upload: decodes it with its longer side brought down towards
     * 1280 px, turns it upright according to its EXIF orientation, and saves it as a JPEG in the
     * app's cache folder. Returns the new file's path, or the original path if any step fails.
     */
    public static String amendRotatePhoto(String path, Context context) {
        try {
            int degree = readPictureDegree(path);
            Bitmap bitmap = decodeSampledBitmapFromFd(path, MAX_PHOTO_SIDE, MAX_PHOTO_SIDE);
            if (bitmap == null) {
                return path;
            }
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            File out = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w("ImgUtil", "amendRotatePhoto failed, using the original photo", e);
            return path;
        }
    }

    /**
     * The clockwise rotation in degrees recorded in the photo's EXIF data, 0 when there is none.
     */
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * The bitmap as JPEG (quality 80) in Base64 with Android's default line breaks, the form the
     * upload endpoint takes as imgBase. A null bitmap gives "".
     */
    public static String BitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
