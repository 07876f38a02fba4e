// Stand-in for ShadowLayout (com.lihang, not served by Maven Central): a FrameLayout that draws no
// shadow. Layouts use it as a container; the app's code only finds it, shows or hides it and
// listens to its clicks; the shadow's size and colour it is given are not drawn.
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowLimit(float limit) {
    }

    public void setShadowColor(int color) {
    }
}
