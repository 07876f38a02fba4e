/*
 * Turns a bitmap into a copy center-cropped to the aspect ratio of the requested output size, with
 * each corner rounded by its own radius. The constructor takes the bitmap recycler from
 * ImageLoader and stores the four radii. The transform method sizes the largest crop of that
 * aspect ratio inside the source and scales the radii from output pixels to source pixels. It then
 * paints the source through an offset shader, filling a rounded-rect path. Finally it wraps the
 * result with the recycler for return.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import bitmap.PooledBitmapResource;

import resource.ResourceHolder;

import pool.BitmapRecycler;

import java.security.MessageDigest;

import loader.ImageLoader;

import transform.Transform;

public class RoundedCropTransformation implements Transform<Bitmap> {

    public BitmapRecycler bitmapPool;

    public float topLeftRadius;
    public float bottomLeftRadius;
    public float topRightRadius;
    public float bottomRightRadius;

    /**
     * Each flag is true when its corner's radius is nonzero, negative radii included.
     */
    public boolean hasTopLeft;
    public boolean hasBottomLeft;
    public boolean hasTopRight;
    public boolean hasBottomRight;

    public RoundedCropTransformation(Context context, float topLeftRadius, float bottomLeftRadius, float topRightRadius, float bottomRightRadius) {
        bitmapPool = ImageLoader.get(context).getBitmapRecycler();

        this.topLeftRadius = topLeftRadius;

        if (topLeftRadius != 0f) {
            hasTopLeft = true;
        }

        this.bottomLeftRadius = bottomLeftRadius;

        if (bottomLeftRadius != 0f) {
            hasBottomLeft = true;
        }

        this.topRightRadius = topRightRadius;

        if (topRightRadius != 0f) {
            hasTopRight = true;
        }

        this.bottomRightRadius = bottomRightRadius;

        if (bottomRightRadius != 0f) {
            hasBottomRight = true;
        }
    }

    @NonNull
    @Override
    public ResourceHolder<Bitmap> transform(@NonNull Context context,
                                                         @NonNull ResourceHolder<Bitmap> resource, int outWidth, int outHeight) {

        Bitmap bitmap = resource.get();

        int destWidth;
        int destHeight;

        // Center-crop the source to the aspect ratio of the requested size.
        if (outWidth > outHeight) {
            // Wide request: keep the full source width and derive the height, so 400x200 on a
            // 1000x800 source gives 1000x500. If that height exceeds the source, height is clamped
            // and width derived instead.
            float ratio = (float) outHeight / (float) outWidth;
            destWidth = bitmap.getWidth();
            destHeight = (int) ((float) bitmap.getWidth() * ratio);
            if (destHeight > bitmap.getHeight()) {
                destHeight = bitmap.getHeight();
                float otherRatio = (float) outWidth / (float) outHeight;
                destWidth = (int) ((float) bitmap.getHeight() * otherRatio);
            }
        } else if (outWidth < outHeight) {
            // Tall request mirrors the wide case, so 200x400 on a 1000x800 source keeps height 800
            // and gives width 400.
            float ratio = (float) outWidth / (float) outHeight;
            destHeight = bitmap.getHeight();
            destWidth = (int) ((float) bitmap.getHeight() * ratio);
            if (destWidth > bitmap.getWidth()) {
                destWidth = bitmap.getWidth();
                float otherRatio = (float) outHeight / (float) outWidth;
                destHeight = (int) ((float) bitmap.getWidth() * otherRatio);
            }
        } else {
            // Square requests use the shorter source side for both sides.
            destHeight = Math.min(bitmap.getWidth(), bitmap.getHeight());
            destWidth = destHeight;
        }

        // Source pixels per output pixel, used to scale radii given in output pixels: a 500-high
        // crop for a 200-high output gives 2.5, so a radius of 10 becomes 25.
        float ratio = (float) destHeight / outHeight;

        float scaledTopLeft = topLeftRadius * ratio;
        float scaledBottomLeft = bottomLeftRadius * ratio;
        float scaledTopRight = topRightRadius * ratio;
        float scaledBottomRight = bottomRightRadius * ratio;

        // Reuses a pooled ARGB_8888 bitmap of the crop size when the recycler returns one,
        // otherwise allocates a new one.
        Bitmap transformedBitmap = bitmapPool.getBitmap(destWidth, destHeight,
                Bitmap.Config.ARGB_8888);
        if (transformedBitmap == null) {
            transformedBitmap = Bitmap.createBitmap(destWidth, destHeight,
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(transformedBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Half the trimmed margin on each axis; shifting the shader by minus these values centers
        // the crop, so a 1000x800 source cropped to 1000x500 gives dx 0 and dy 150.
        int dx = (bitmap.getWidth() - destWidth) / 2;
        int dy = (bitmap.getHeight() - destHeight) / 2;

        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        // Path.addRoundRect takes x,y radius pairs clockwise from top-left (top-left, top-right,
        // bottom-right, bottom-left), so the pairs follow that order, not the constructor's
        // argument order.
        float[] radii = new float[8];
        radii[0] = radii[1] = scaledTopLeft;
        radii[2] = radii[3] = scaledTopRight;
        radii[4] = radii[5] = scaledBottomRight;
        radii[6] = radii[7] = scaledBottomLeft;

        Path path = new Path();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // Returns the new bitmap wrapped together with the recycler it was drawn from.
        return PooledBitmapResource.obtain(transformedBitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
