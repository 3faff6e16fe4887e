/*
 * Loads a URL or a resource into an ImageView through Glide. The rounded form adds
 * RoundTransformation, which redraws the decoded bitmap through a shader clipped to a rounded
 * rectangle. The transformation's id carries the radius, so cached results for different radii
 * stay apart.
 */
package com.my.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Image loading through Glide.
 */
public class MyImage {

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void load(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Loads the picture with its corners rounded by radius px.
     */
    public static void load(Context context, String url, ImageView imageView, int radius) {
        Glide.with(context).load(url).transform(new RoundTransformation(context, radius)).into(imageView);
    }

    private static class RoundTransformation extends BitmapTransformation {

        private final int radius;

        RoundTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output keeps the source size and ignores outWidth and outHeight. ARGB_8888 gives
            // it an alpha channel, so the cut-off corners stay transparent.
            Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source pixels inside the rounded shape. Because the rectangle
            // matches the bitmap, CLAMP never has to extend an edge.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide puts this id in its cache key, so a radius of 8 px and one of 16 px make
            // separate entries.
            return "MyImage.RoundTransformation" + radius;
        }
    }
}
