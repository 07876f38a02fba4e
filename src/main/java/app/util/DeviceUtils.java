/*
 * Device and display queries for Android, plus a number-change animation for text views. Screen
 * queries read the resource Configuration; getNavigationBarHeight takes the real display height
 * from getRealMetrics via reflection, subtracts the app-visible height, then keeps or zeroes that
 * difference through isXiaomi with isFullScreenGesture or through hasNavigationBar.
 * animateNumberText parses two comma-grouped numbers and drives a ValueAnimator through
 * DoubleEvaluator, formatting each frame with the caller's DecimalFormat.
 */
package app.util;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description:设备辅助类
 */
public class DeviceUtils {
    /**
     * Whether the screen is a tablet's (large or extra-large screen layout).
     */
    public static boolean isPad(Context context) {
        // screenLayout packs several fields; the mask keeps only the size class, and LARGE or
        // XLARGE counts as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 检查是否存在虚拟按键栏
     *
     * @param context 上下文
     */
    public static boolean hasNavigationBar(Context context) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        Point realDisplaySize = new Point();
        Point displaySize = new Point();
        // getSize excludes system decorations while getRealSize covers the whole panel, so any gap
        // in height is taken as a bar; only height is compared, so a gap in width alone gives
        // false.
        d.getSize(displaySize);
        d.getRealSize(realDisplaySize);
        //可能有虚拟按键的情况
        int displayHeight = displaySize.y;
        int realDisplayHeight = realDisplaySize.y;

        return realDisplayHeight != displayHeight;
    }

    public static boolean isSmartisan() {
        // The manufacturer match ignores case.
        if ("smartisan".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    public static boolean isXiaomi() {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    public static boolean isFullScreenGesture(Context context) {
        // The global setting defaults to 0 when absent, so only a nonzero value means full-screen
        // gestures.
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    public static int getNavigationBarHeight(Context context) {
        WindowManager windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics=new DisplayMetrics();
        int navigationheight = 0;
        int rs=0;
        try {
            // getRealMetrics is reached by reflection; if that fails navigationheight stays 0.
            final Class clazz_displays = Class.forName("android.view.Display");
            final Method mtd_getRawWidth = clazz_displays.getMethod("getRealMetrics", DisplayMetrics.class);
            mtd_getRawWidth.invoke(defaultDisplay, displayMetrics);
            final int heightPixels = displayMetrics.heightPixels;
            // e.g. a real height of 2340 px and a usable height of 2214 px gives 126 px.
            navigationheight = heightPixels - defaultDisplay.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On Xiaomi the difference counts unless gestures are on; elsewhere it counts only when
        // hasNavigationBar sees a height gap, otherwise rs (0) is returned.
        if (isXiaomi()) {
            boolean fullScreenGesture = isFullScreenGesture(context);
            return fullScreenGesture ? 0 : navigationheight;
        } else {
            return hasNavigationBar(context) ? navigationheight : rs;
        }
    }

    /**
     * 判断两个时间之间的时间差为 2天 小于2天的话 返回true
     */
    public static boolean isWithinTwoDays() {
        String checkDateStr = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd HH:mm:ss");
            if (!TextUtils.isEmpty(checkDateStr)) {
                Date nowDate = new Date(System.currentTimeMillis());
                Date dateBefore = simpleDateFormat.parse(checkDateStr);

                // minuteDiff holds hours (milliseconds divided by 1000, 60 and 60) and is compared
                // with 48 hours; the log line prints minutes.
                long minuteDiff = (nowDate.getTime() - dateBefore.getTime()) / 1000 / 60 / 60;
                Log.e("DeviceUtils", "时间间隔分钟：== " + (nowDate.getTime() - dateBefore.getTime()) / 1000 / 60);

                if (minuteDiff < 2 * 24) {
                    return true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 数字跳动的动画 逻辑
     */
    public static void animateNumberText(final TextView textView, String fromStr, String tositr, final DecimalFormat format) {
        try {
            // Commas are removed so grouped text like "1,234.5" parses; any parse failure skips
            // the animation and shows the target text directly.
            double to = Double.parseDouble(tositr.replaceAll(",", ""));
            double from = Double.parseDouble(fromStr.replaceAll(",", ""));
            ValueAnimator valueAnimator = ValueAnimator.ofObject(new DoubleEvaluator(), from, to);
            // The number moves over 500 ms, slow at both ends.
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    String num = animation.getAnimatedValue().toString();
                    // The animated Double goes through its decimal string into BigDecimal before
                    // formatting, e.g. 1234.5 with "#,##0.00" shows "1,234.50".
                    textView.setText(format.format(new BigDecimal(num)));
                }
            });

            valueAnimator.start();
        } catch (Exception e) {
            textView.setText(tositr);
        }
    }


    /**
     * Linear interpolation on doubles: fraction 0.25 between 100 and 200 gives 125.0, always
     * returned as a Double.
     */
    public static class DoubleEvaluator implements TypeEvaluator<Number> {
        @Override
        public Double evaluate(float fraction, Number startValue, Number endValue) {
            double startFloat = startValue.doubleValue();
            return startFloat + fraction * (endValue.doubleValue() - startFloat);
        }
    }

    /** Whether the screen is in portrait orientation. */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
    }
}
