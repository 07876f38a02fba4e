/*
 * Detects a Harmony OS brand, reads Android system properties and names the Android release.
 * isHarmonyOs and checkHarmonyClassLoader both call getOsBrand on a BuildEx class through
 * reflection, the second only when that class's loader has no parent. getSystemProperty calls
 * SystemProperties.get by reflection and backs getHarmonyVersion and getHuaweiDisplayId, while
 * getAndroidVersionName maps the SDK level to a label.
 */
package app.util;

import android.os.Build;

import java.lang.reflect.Method;

public class RomUtils {


    /**
     * 识别是否为harmony系统
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // The brand must match "Harmony" ignoring case, and a null brand gives false;
            // Throwable is caught, so a missing class or method, even a linkage error, also gives
            // false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand != null ? osBrand.toString() : null);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 华为鸿蒙系统识别
     */
    public static final String harmonyName = "harmony";

    public static Boolean checkHarmonyClassLoader() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method osBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();
            System.out.println("classLoader: " + classLoader);
            // Only a class whose loader has no parent is checked, and the brand must equal
            // "harmony" exactly in lower case, unlike isHarmonyOs.
            if (classLoader != null && classLoader.getParent() == null) {
                //is harmony
                return harmonyName.equals(osBrand.invoke(buildExClass));
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 通过反射读取系统属性
     */
    public static String getSystemProperty(String propName) {
        String line;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties.get(String) is reached by reflection; it gives "" for an unset
            // property, and any failure also yields "".
            Method getLongMethod = clazz.getDeclaredMethod("get", new Class[]{String.class});
            line = (String) getLongMethod.invoke(clazz, new Object[]{propName});
        } catch (Throwable e) {
            e.printStackTrace();
            line = "";
        }
        return line;
    }

    /**
     * 获取 harmony 版本号
     */
    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version");
    }

    public static String getAndroidVersionName() {
        String androidVersionName = "Android 5.0";
        // Any SDK level not listed, older or newer, keeps the "Android 5.0" default; S and S_V2
        // both give "Android 12".
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.N:
                androidVersionName = "Android 7.0";
                break;

            case Build.VERSION_CODES.N_MR1:
                androidVersionName = "Android 7.1";
                break;

            case Build.VERSION_CODES.O:
                androidVersionName = "Android 8.0";
                break;

            case Build.VERSION_CODES.O_MR1:
                androidVersionName = "Android 8.1";
                break;

            case Build.VERSION_CODES.P:
                androidVersionName = "Android 9.0";
                break;
            case Build.VERSION_CODES.Q:
                androidVersionName = "Android 10";
                break;

            case Build.VERSION_CODES.R:
                androidVersionName = "Android 11";
                break;

            case Build.VERSION_CODES.S:
                androidVersionName = "Android 12";
                break;

            case Build.VERSION_CODES.S_V2:
                androidVersionName = "Android 12";
                break;

            case Build.VERSION_CODES.TIRAMISU:
                androidVersionName = "Android 13";
                break;

            case Build.VERSION_CODES.UPSIDE_DOWN_CAKE:
                androidVersionName = "Android 14";
                break;


        }
        return androidVersionName;
    }

    public static String getHuaweiDisplayId() {
        return getSystemProperty("ro.huawei.build.display.id");
    }
}
