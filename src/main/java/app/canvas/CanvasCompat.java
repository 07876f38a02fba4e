/*
 * Static helpers that forward a translucent layer save to Canvas and return the save count, which
 * callers later pass to restoreToCount.
 */
package app.canvas;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {

    /**
     * A null bounds rectangle leaves the layer unbounded, so it covers the whole canvas.
     */
    public static int saveLayerAlphaRect(@NonNull Canvas canvas, @Nullable RectF bounds,
            int alpha) {
        return canvas.saveLayerAlpha(bounds, alpha);
    }

    @SuppressWarnings("deprecation")
    public static int saveLayerAlphaBounds(@NonNull Canvas canvas, float left, float top,
            float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
}
