package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.session.AppSession;

import java.util.UUID;

public class UuidUtils {

    /**
     * 这里把生成的 uuid 转为 短小的 id
     */
    public static String toShortId(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        String replace = uuid.replace("-", "");
        // Removes the first 8 hex digits. An input shorter than 8 characters after removing dashes
        // throws.
        replace = replace.substring(8, replace.length());
        Log.d("testA", "handelID:==== replace=" + replace);
        // 去掉符号位 使结果为正数
        int i = replace.hashCode() & 0x7fffffff;
        Log.d("testA", "handelID: --：====" + i);
        //最终右补零到10位
        return padTo10(String.valueOf(i));
    }

    //把字符串的每个字符转为二进制字符串 以空格分隔
    public static String toBinaryString(String str) {
        char[] strChar = str.toCharArray();
        String result = "";
        for (int i = 0; i < strChar.length; i++) {
            // Binary digits are not zero-padded: 'A' gives "1000001 ". Each digit group, including
            // the last, ends with a space.
            result += (Integer.toBinaryString(strChar[i]) + " ");
        }
        return result;
    }

    public static void printDigits(int i) {
        //递归的思想
        if (i > 0) {
            printDigits(i / 10);
            /*
            在Java中，%是余数运算符（求模运算），按照数学中“取余”的规则来进行运算，
            例如：7%5 = 2，(-5)%3 = -2，5%0 = Exception in thread "main" java.lang.ArithmeticException: / by zero。
            在本例中用来取出数字的各个位上的数字。
             */
            Log.d("testA", "printNum: -----===" + i % 10);
        }
    }

    public static String padTo10(String source) {
        int originLen = source.length();
        String target = source;
        if (originLen > 10) {
            target = source.substring(0, 9);
        } else if (source.length() < 10) {
            StringBuffer buffer = new StringBuffer(source);
            // source.length() does not change in the loop, so exactly 10 minus its length zeros
            // are added.
            for (int i = 0; i < 10 - source.length(); i++) {
                buffer.append("0");
            }
            target = buffer.toString();
        }
        return target;
    }

    /** Same as toShortId: the 10-digit short form of a uuid. */
    public static String handelID(String uuid) {
        return toShortId(uuid);
    }

    public static String getShortId(String uuid) {
        return toShortId(uuid);
    }

    /** Same as getDeviceUuid. */
    public static String getUUID() {
        return getDeviceUuid();
    }

    /**
     * The device id sent to the server (node, session and device-bind requests): the short form of
     * the stored device uuid, as the device registration sends it after "userName@".
     */
    public static String getDeviceId(Context context) {
        return toShortId(getDeviceUuid());
    }

    /** The device's unique id for the device-bind request; same value as getDeviceId. */
    public static String getPhoneUnique(Context context) {
        return getDeviceId(context);
    }

    /** The application context (AppSession). */
    public static Context getContext() {
        return AppSession.getInstance().getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * 获取设备的 uuid 没有存储时根据硬件信息生成并保存
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUuid() {
        //存储的 配置 文件
        SpUtils fileUtils = SpUtils.getNamedInstance("CA_SERVICE_CONFIG");
        //获取存储的 uuid
        String uuid = fileUtils.getStringOrEmpty("ANDROID_UUID");
        String ANDROID_ID = "";
        String PFROM_ID = "";
        // A value is only generated when none is stored. Once stored, it is returned unchanged on
        // every call.
        if (TextUtils.isEmpty(uuid)) {
            ANDROID_ID = Settings.Secure.getString(AppSession.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);


            //硬件属性 Build.BOARD
            int i1 = Build.BOARD.length() % 10;
            //硬件属性 Build.BRAND
            int i2 = Build.BRAND.length() % 10;
            //硬件属性 Build.CPU_ABI
            int i3 = Build.CPU_ABI.length() % 10;
            //硬件属性 Build.DEVICE
            int i4 = Build.DEVICE.length() % 10;
            //硬件属性 Build.DISPLAY
            int i5 = Build.DISPLAY.length() % 10;
            //硬件属性 Build.HOST
            int i6 = Build.HOST.length() % 10;
            //硬件属性 Build.ID
            int i7 = Build.ID.length() % 10;
            //硬件属性 Build.MANUFACTURER
            int i8 = Build.MANUFACTURER.length() % 10;
            //硬件属性 Build.MODEL
            int i9 = Build.MODEL.length() % 10;
            //硬件属性 Build.PRODUCT
            int i10 = Build.PRODUCT.length() % 10;
            //硬件属性 Build.TAGS
            int i11 = Build.TAGS.length() % 10;
            //硬件属性 Build.TYPE
            int i12 = Build.TYPE.length() % 10;
            //硬件属性 Build.USER
            int i13 = Build.USER.length() % 10;
            StringBuilder sb = new StringBuilder();
            sb.append("11");
            sb.append(i1).append(i2).append(i3).append(i4).append(i5).append(i6).append(i7).append(i8).append(i9).append(i10).append(i11).append(i12).append(i13);
            PFROM_ID = sb.toString();
            System.out.println(" Build.BOARD=" + Build.BOARD + " \n Build.PRODUCT =" + Build.PRODUCT);

            String SERIAL = null;
            try {
                //Android 8.0 及以上 通过 Build.getSerial() 获取
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // getSerial can throw without the needed permission. The fallback is then a
                    // random short id, so that input differs on each generation.
                    SERIAL = Build.getSerial();
                } else {
                    //Android 8.0 以下 使用这个属性进行获取
                    SERIAL = Build.SERIAL;
                }
            } catch (Exception e) {
                SERIAL = toShortId(UUID.randomUUID().toString());
            }
            if (TextUtils.isEmpty(ANDROID_ID)) {
                //获取不到 ANDROID_ID 时 用硬件信息和序列号组合
                uuid = new UUID(PFROM_ID.hashCode(), SERIAL.hashCode()).toString();
            } else {
                uuid = new UUID(PFROM_ID.hashCode(), ANDROID_ID.hashCode()).toString();
            }
            //存储到本地 存储文件中 这样就下次读取文件的时候 这个就是固定值 不用每次进行分解重新生成了
            fileUtils.putStringAsync("ANDROID_UUID", uuid);
        }
        return uuid;
    }


}
