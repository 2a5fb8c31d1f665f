package com.valmezo.itmooc.itmoocandroid.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of the loaded bitmap. The radius is in dp; a
 * radius of at least half the image side gives a circle. Put it after CenterCrop so the corners
 * are cut from the cropped image.
 */
public class GlideRoundImage extends BitmapTransformation {
    private final int radiusDp;  //圆角半径（dp）
    private final float radius;  //圆角半径（px）

    /**
     * Rounds with a 6 dp radius.
     */
    public GlideRoundImage(Context context) {
        this(context, 6);
    }

    public GlideRoundImage(Context context, int radius) {
        super(context);
        this.radiusDp = radius;
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        return result;
    }

    /**
     * Part of Glide's cache key, so it names the radius: results with different radii are cached
     * apart.
     */
    @Override
    public String getId() {
        return getClass().getName() + radiusDp;
    }
}
