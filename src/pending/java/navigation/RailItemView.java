/*
 * Navigation rail item view built on NavigationBarItemView. It supplies its own item layout and
 * icon-margin resource ids and adjusts measurement so that an unconstrained height is never
 * smaller than the size the height spec carries.
 */
package navigation;

import android.content.Context;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.material.navigation.NavigationBarItemView;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RailItemView extends NavigationBarItemView {
    public RailItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    @LayoutRes
    public int getItemLayoutResId() {
        // Handed to the superclass as the item's layout resource id.
        return h4.while__2.goto__2.mtrl_navigation_rail_item;
    }

    @Override
    @DimenRes
    public int getItemDefaultMarginResId() {
        return h4.while__2.for__2.mtrl_navigation_rail_icon_margin;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only UNSPECIFIED height is adjusted; EXACTLY and AT_MOST keep the superclass result.
        // Example: a measured 48 with spec size 64 gives 64, while spec size 0 keeps 48.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            int measuredHeight = Math.max(getMeasuredHeight(), View.MeasureSpec.getSize(heightMeasureSpec));
            // Width and its state bits stay as measured. In UNSPECIFIED mode resolveSizeAndState
            // returns the given height, and 0 merges no child state flags.
            setMeasuredDimension(
                    getMeasuredWidthAndState(),
                    View.resolveSizeAndState(
                            measuredHeight, heightMeasureSpec, 0));
        }
    }
}
