/*
 * Turns a downloaded image into a circular picture with a mask drawn over it, for use as a Picasso
 * transformation. transform crops the source to a centred square, paints it into a new bitmap as
 * an anti-aliased circle, and scales and crops that circle to the width and height given at
 * construction. It then decodes the mask drawable, scales it the same way so both layers line up,
 * and composites them with overlay. The source and the intermediate square copy are recycled along
 * the way, so only the returned bitmap is meant to be used afterwards.
 */
package com.dramelio.ihm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dramelio.dramelio.R;
import com.dramelio.utils.Log;
import com.squareup.picasso.Transformation;

public class CircleTransformMask implements Transformation {
    private Context context;
    private int width, height;

    public CircleTransformMask(Context context, int w, int h) {
        this.context = context;
        this.width = w;
        this.height = h;
    }

    @Override public Bitmap transform(Bitmap source) {
        // The square takes the shorter side and is centred on the longer one: a 300x200 source
        // gives size 200, x = 50, y = 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Matrix matrix = new Matrix();

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size, matrix, true);

        // createBitmap can hand back the source itself when nothing needs cropping, and recycling
        // it then would destroy the bitmap still being drawn from.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap;

        // The source may be recycled by now, so the config is read from the squared copy.
        // getConfig() can be null, so ARGB_8888 is the fallback.
        if (squaredBitmap.getConfig() != null) {
            bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
        } else {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The radius is half the side and the centre is the middle of the square, so the circle
        // touches all four edges.
        float r = size/2f;
        canvas.drawCircle(r, r, r, paint);

        Bitmap circle = scaleBitmap(bitmap, width, height);

        // The circle has already been drawn through the shader, so the square copy is no longer
        // needed.
        squaredBitmap.recycle();

        int maskDrawable = R.drawable.rond_couleur_photo;
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskDrawable);
        mask = scaleBitmap(mask, width, height);
        bitmap = overlay(circle, mask);

        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, until it covers the wanted box, then crops the
     * centre to that box. Dividing by the smaller of the two ratios keeps both scaled sides at
     * least as large as wanted: 400x200 into 100x100 gives ratios 4 and 2, so it scales to 200x100
     * and crops at x = 50, y = 0. An unmeasured size of zero returns the input unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {

        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || wantedWidth <= 0 || wantedHeight <= 0)
            return bitmap;

        Float widthRatio = Float.valueOf(bitmap.getWidth()) / Float.valueOf(wantedWidth);
        Float heightRatio = Float.valueOf(bitmap.getHeight()) / Float.valueOf(wantedHeight);
        Float ratio = widthRatio;

        if (widthRatio > heightRatio)
            ratio = heightRatio;

        Log.d("resize", "ratio = " + ratio);

        Float target_w = bitmap.getWidth() / ratio;
        Float target_h = bitmap.getHeight() / ratio;

        Log.d("resize", "target = " + target_w.intValue() + "x" + target_h.intValue());

        bitmap = Bitmap.createScaledBitmap(bitmap, target_w.intValue(), target_h.intValue(), true);

        Log.d("resize", "target after resize = " + bitmap.getWidth() + "x" + bitmap.getHeight());

        int x = (target_w.intValue() - wantedWidth) / 2;
        int y = (target_h.intValue() - wantedHeight) / 2;
        int w = wantedWidth;
        int h = wantedHeight;

        // The float division can land just under the wanted size (for example 99.99 for 100), and
        // clamping keeps the crop inside the scaled bitmap.
        if (wantedWidth > target_w) w = target_w.intValue();
        if (wantedHeight > target_h) h = target_h.intValue();

        Log.d("resize", "target crop = " + x + "," + y + "," + w + "," + h);

        bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);

        Log.d("resize", "target after crop = " + bitmap.getWidth() + "x" + bitmap.getHeight());

        return bitmap;
    }

    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        return overlay(bmp1, bmp2, 0);
    }

    /**
     * Draws on a square canvas whose side is the larger dimension of bmp1, with bmp1 at the origin
     * and bmp2 at (offset, offset). A null bmp2 yields a plain copy of bmp1, and the result uses
     * bmp1's pixel config.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int offset) {
        int width;
        if (bmp1.getWidth() > bmp1.getHeight())
            width = bmp1.getWidth();
        else
            width = bmp1.getHeight();

        Bitmap bmOverlay = Bitmap.createBitmap(width , width, bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        if (bmp2 != null)
            canvas.drawBitmap(bmp2, offset, offset, null);

        return bmOverlay;
    }

}
