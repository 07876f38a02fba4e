/*
 * Gathers device and system facts for the app: ROM family and version text, CPU bitness, storage
 * sizes, Wi-Fi and hotspot state, root and lock-screen status, and the text of raw resources or
 * assets. ROM checks read build.prop through the nested BuildProp loader, or query system
 * properties either by running the getprop shell command or by calling
 * android.os.SystemProperties.get through reflection. getCpuArch tries three bitness probes in
 * order: the 64-bit ABI list property, the first line of /proc/cpuinfo, and the ELF class byte of
 * libc. BuildProp.hasProp writes each matched key into the shared static lastKey, so lastKey holds
 * the most recent successful lookup from any caller.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import app.session.AppSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo3 {

  /**
   * 当前系统属性
   */
  public static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
  public static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
  public static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
  public static final String FLYME_NAME = "Flyme";
  public static final String FLYME_ICON_PROP = "persist.sys.use.flyme.icon";
  public static final String FLYME_SETUP_PROP = "ro.meizu.setupwizard.flyme";
  public static final String FLYME_PUBLISHED_PROP = "ro.flyme.published";
  public static final String DISPLAY_ID_PROP = "ro.build.display.id";
  public static final String EMUI_VERSION_PROP = "ro.build.version.emui";
  public static final String EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
  public static final String HW_SYSTEM_VERSION_PROP = "ro.confg.hw_systemversion";

  /**
   * Gates the verbose logging in the bitness, ELF and system-property methods; the other log calls
   * in this class ignore it.
   */
  public static boolean DEBUG = false;

  /**
   * Log tag for getRomVersion, isRooted and the debug logs, and returned by getTag for the log
   * call in BuildProp.hasProp.
   */
  public static String TAG = "while";

  public static final int VALUE_ONE = 1;
  public static final String CPU_INFO_PATH = "/proc/cpuinfo";
  public static final String CPU_ABI_LIST_64_PROP = "ro.product.cpu.abilist64";
  public static final String BITS_64 = "64";
  public static final String BITS_32 = "32";
  public static final String LIBC_32_PATH = "/system/lib/libc.so";
  public static final String LIBC_64_PATH = "/system/lib64/libc.so";
  /**
   * Byte 4 of the ELF identification block is EI_CLASS, where 2 marks a 64-bit object and 1 a
   * 32-bit one.
   */
  public static final int ELF_CLASS_OFFSET = 4;
  public static final int ELF_CLASS_64 = 2;

  /**
   * getRomType returns OTHER when no marker key is found or build.prop cannot be read.
   */
  public enum RomType {
    MIUI, FLYME, EMUI, OTHER
  }

  /**
   * Holds a Properties table loaded from build.prop under the system root directory; getInstance
   * shares one cached copy, while getRomType builds a fresh one on every call.
   */
  public static class BuildProp {
    public Properties props;
    public static BuildProp instance;

    /**
     * If the constructor throws, instance stays null, so the next call tries the load again.
     */
    public static BuildProp getInstance() throws IOException {
      if (instance == null) {
        instance = new BuildProp();
      }
      return instance;
    }

    /**
     * An IOException from opening or parsing the file reaches the caller; the finally block closes
     * the stream even when load fails.
     */
    public BuildProp() throws IOException {
      props = new Properties();
      FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(),
              "build.prop"));
      try {
        props.load(in);
      } finally {
        in.close();
      }
    }

    public boolean isEmpty() {
      return props.isEmpty();
    }

    public Enumeration enumerateKeys() {
      return props.keys();
    }

    public Set<Map.Entry<Object, Object>> getEntries() {
      return props.entrySet();
    }

    public String getProperty(String propName) {
      return props.getProperty(propName);
    }

    public String getProperty(String propName, String defaultValue) {
      return props.getProperty(propName, defaultValue);
    }

    public Collection getValues() {
      return props.values();
    }

    public Set keySet() {
      return props.keySet();
    }

    public int size() {
      return props.size();
    }

    public boolean hasValue(final Object value) {
      return props.containsValue(value);
    }

    /**
     * On a hit, stores the key in DeviceInfo3.lastKey and logs it at error level; a miss leaves
     * lastKey unchanged.
     */
    public boolean hasProp(String propName) {
      boolean containsKey = props.containsKey(propName);
      if (containsKey) {
        setLastKey(propName);
        Log.e(DeviceInfo3.getTag(), "containsKey: " + DeviceInfo3.getLastKey());
      }
      return containsKey;
    }
  }

  /**
   * Starts as the MIUI storage key and changes only when a hasProp call finds a key; all BuildProp
   * instances share it.
   */
  public static String lastKey = MIUI_STORAGE_PROP;

  /**
   * Families are tested in the order EMUI, MIUI, FLYME, so a build.prop carrying both EMUI and
   * MIUI keys reports EMUI. Because || short-circuits, lastKey ends on the first matching key.
   * Example: if only ro.miui.internal.storage is present, all three EMUI checks miss, the MIUI
   * chain reaches its third key and returns MIUI with lastKey set to that key.
   */
  public static RomType getRomType() {
    RomType romType = RomType.OTHER;
    try {
      BuildProp prop = new BuildProp();
      if (prop.hasProp(EMUI_VERSION_PROP)
              ||
              prop.hasProp(EMUI_API_LEVEL_PROP)
              ||
              prop.hasProp(HW_SYSTEM_VERSION_PROP)
              ) {
        return RomType.EMUI;
      } else if (prop.hasProp(MIUI_VERSION_CODE_PROP)
              ||
              prop.hasProp(MIUI_VERSION_NAME_PROP)
              ||
              prop.hasProp(MIUI_STORAGE_PROP)
              ) {
        return RomType.MIUI;
      } else if (prop.hasProp(FLYME_ICON_PROP)
              ||
              prop.hasProp(FLYME_SETUP_PROP)
              ||
              prop.hasProp(FLYME_PUBLISHED_PROP)
              ) {
        return RomType.FLYME;
      } else if (prop.hasProp(DISPLAY_ID_PROP)) {
        String value = prop.getProperty(DISPLAY_ID_PROP);
        if (!TextUtils.isEmpty(value)) {
          Pattern pattern = Pattern.compile("Flyme");
          Matcher matcher = pattern.matcher(value);
          if (matcher.find()) {
            return RomType.FLYME;
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return romType;
  }

  /**
   * The prefix is chosen in this order: MIUI if getMiuiVersionTime is non-empty, EMUI if
   * build.prop has the EMUI version key, Harmony (which returns at once with the RomUtils
   * version), and otherwise the manufacturer name. The first three dot-separated parts of
   * Build.VERSION.INCREMENTAL follow, joined with dots. Example: INCREMENTAL "V12.5.1.0.X" on MIUI
   * gives "MIUI V12.5.1".
   */
  public static String getRomVersion() {
    String[] romVersions = Build.VERSION.INCREMENTAL.split("\\.");
    StringBuffer stringBuffer = new StringBuffer();
    if (isMiui()) {
      stringBuffer.append("MIUI").append(" ");
    } else if (isEmui()) {
      stringBuffer.append("EMUI").append(" ");
    } else if (RomUtils.checkHarmonyClassLoader()) {
      return stringBuffer.append("Harmony").append(" ").append(RomUtils.getHarmonyVersion()).toString();
    } else {
      stringBuffer.append(getManufacturerName()).append(" ");
    }
    try {
      // With fewer than three parts, romVersions[i] throws ArrayIndexOutOfBoundsException, which
      // the catch below turns into the fallback result.
      for (int i = 0; i < 3; i++) {
        stringBuffer.append(romVersions[i]);
        if (i < 2) {
          stringBuffer.append(".");
        }
      }
      return stringBuffer.toString();
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG,"getDetailVersion: =======获取版本号的异常===="+e.getCause()+" msg="+e.getMessage());
      // Clears the prefix and any parts already appended, so the fallback reads "<manufacturer>
      // <release>", for example "Xiaomi 11".
      stringBuffer.setLength(0);
      return stringBuffer.append(getManufacturerName()).append(" ").append(Build.VERSION.RELEASE).toString();
    }
  }

  /**
   * 获取手机制造商名字
   *
   * @return
   */
  public static String getManufacturerName() {
    // Maps the maker name case-insensitively onto a fixed spelling, so "VIVO" becomes "Vivo" and
    // "huawei" becomes "HUAWEI"; any unlisted maker yields "Android".
    String tag = Build.MANUFACTURER;
    if (tag.equalsIgnoreCase("HUAWEI")) {
      return "HUAWEI";
    } else if (tag.equalsIgnoreCase("vivo")) {
      return "Vivo";
    } else if (tag.equalsIgnoreCase("OPPO")) {
      return "OPPO";
    } else if (tag.equalsIgnoreCase("Coolpad")) {
      return "Coolpad";
    } else if (tag.equalsIgnoreCase("Meizu")) {
      return "Meizu";
    } else if (tag.equalsIgnoreCase("Xiaomi")) {
      return "Xiaomi";
    } else if (tag.equalsIgnoreCase("Samsung")) {
      return "Samsung";
    } else if (tag.equalsIgnoreCase("Sony")) {
      return "Sony";
    } else if (tag.equalsIgnoreCase("LG")) {
      return "LG";
    } else if (tag.equalsIgnoreCase("Nubia")) {
      return "Nubia";
    } else if (tag.equalsIgnoreCase("OnePlus")) {
      return "OnePlus";
    } else if (tag.equalsIgnoreCase("Android")) {
      return "Android";
    }
    return "Android";
  }

  /**
   * The 32-bit library path is checked first, so a device whose /system/lib/libc.so is itself
   * 64-bit still counts. The result is false when both files are missing or unreadable, or when
   * neither class byte is 2.
   */
  public static boolean is64BitSystem() {
    File file32 = new File(LIBC_32_PATH);
    if (file32.exists()) {
      byte[] elfIdent = readElfIdent(file32);
      if (elfIdent != null && elfIdent[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
        if (DEBUG) {
          Log.d(TAG, LIBC_32_PATH + " is 64bit");
        }
        return true;
      }
    }

    File file64 = new File(LIBC_64_PATH);
    if (file64.exists()) {
      byte[] elfIdent = readElfIdent(file64);
      if (elfIdent != null && elfIdent[ELF_CLASS_OFFSET] == ELF_CLASS_64) {
        if (DEBUG) {
          Log.d(TAG, LIBC_64_PATH + " is 64bit");
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the first 16 bytes of the file (e_ident) from a single read call; a shorter read, a
   * missing file or any Throwable yields null, and the stream is closed in finally.
   */
  public static byte[] readElfIdent(File file) {
    if ((null == file) || (!file.exists())) {
      return null;
    }
    FileInputStream fis = null;
    int EI_NIDENT = 16;
    try {
      fis = new FileInputStream(file);
      byte[] readUnsignedChars = new byte[EI_NIDENT];
      int hasReadSize = fis.read(readUnsignedChars, 0, EI_NIDENT);

      if (hasReadSize != EI_NIDENT) {
        if (DEBUG) {
          Log.e("readELFHeadrIndentArray", "Error: e_indent lenght should be " + EI_NIDENT + ", but actual is " + hasReadSize);
        }
        return null;
      } else {
        return readUnsignedChars;
      }
    } catch (Throwable e) {
      if (DEBUG) {
        Log.e("readELFHeadrIndentArray", "Error:" + e.toString());
      }
    } finally {
      try {
        if ((null != fis)) {
          fis.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * 判断是否为小米系统
   *
   * @return
   */
  public static boolean isMiui() {
    return !TextUtils.isEmpty(getMiuiVersionTime());
  }

  /**
   * Only an exact, case-sensitive "Xiaomi" manufacturer triggers the getprop query; so isMiui is
   * true only when that query returns a non-null, non-empty line.
   */
  public static String getMiuiVersionTime() {
    String tag = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (!TextUtils.isEmpty(tag) && tag.equals("Xiaomi")) {
      return getProp("ro.miui.version.code_time");
    } else {
      return "";
    }
  }

  /**
   * 判断是否有Emui特征
   * @return
   */
  public static boolean isEmui() {
    // Uses the cached BuildProp, so build.prop is parsed once per process after a successful load;
    // only the EMUI version key counts here, while getRomType accepts three EMUI keys.
    boolean isEmui;
    try {
      isEmui = BuildProp.getInstance().getProperty(EMUI_VERSION_PROP, null) != null;
    } catch (IOException e) {
      isEmui = false;
    }
    return isEmui;
  }

  /**
   *
   * 是否有导航栏
   * @return
   */
  public static boolean hasSmartBar() {
    // True whenever android.os.Build declares a public hasSmartBar method; the method is never
    // invoked, so its return value plays no part. getMethod throws rather than returning null when
    // the method is absent, which lands in the catch.
    try {
      Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
      return method != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Runs the getprop shell command and returns the first line of its standard output; an
   * IOException gives null.
   */
  public static String getProp(String propName) {
    BufferedReader input = null;
    try {
      java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()),
              1024);
      String line = input.readLine();
      input.close();

      return line;
    } catch (IOException ex) {
      Log.e("lth", "Unable to read sysprop " + propName, ex);
      return null;
    } finally {
      // Closing again after the explicit close has no effect on a BufferedReader; this close
      // matters on the path where readLine throws.
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          Log.e("lth", "Exception while closing InputStream", e);
        }
      }
    }
  }


  /**
   * True only if an su binary exists at one of the two fixed system paths; any exception from the
   * checks leaves the result false.
   */
  public static boolean isRooted() {
    boolean result = false;
    try {

      if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
        result = false;
      } else {
        result = true;
      }
    } catch (Exception localException) {

      Log.d(TAG, "is_root: " + "===========" + "root捕获了异常信息" + "===" + localException.getStackTrace());
    }
    return result;
  }


  /**
   * 获取系统版本名称,例如:7.1.1
   *
   * @return the android version
   */
  public static String getAndroidVersion() {
    return Build.VERSION.RELEASE;
  }


  /**
   * 获取设备品牌
   *
   * @return
   */
  public static String getBrand() {
    return Build.BRAND;
  }

  /**
   * 获取设备型号
   *
   * @return
   */
  public static String getModel() {
    return Build.MODEL;
  }

  /**
   * 获取CPU位数
   *
   * @return
   */
  public static int getCpuBits() {
    // Relies only on the first line of /proc/cpuinfo, so it can report 32 on a device where
    // getCpuArch returns "64" from the ABI list or libc.
    boolean isCpuInfoArch = isCpuInfoArch64();
    if (isCpuInfoArch) {
      return 64;
    }
    return 32;
  }

  /**
   * 判断是否X86
   *
   * @return
   */
  public static boolean isX86() {
    // The "arm" default is what comes back when the reflective lookup fails, so failure counts as
    // not x86; the substring test also matches "x86_64".
    String getProp = getSystemProperty("ro.product.cpu.abi", "arm");
    if (getProp.contains("x86")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 读取raw下的txt，config资源
   *
   * @param context
   * @param rawId
   * @return
   */
  public static String readRawResource(Context context, int rawId) {
    // Each line is followed by '\n', so non-empty output always ends with a newline; on an
    // IOException the text read so far is returned.
    InputStream in = context.getResources().openRawResource(rawId);
    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
    StringBuilder result = new StringBuilder();
    String line;
    try {
      while ((line = bufferedReader.readLine()) != null) {
        result.append(line);//读出本行数据
        result.append('\n');//加个换行
      }
      bufferedReader.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result.toString();
  }

  /**
   * 获取手机存储可用空间
   */
  public static String getExternalAvailableSize(Context context) {
    // Measures free space on the external storage directory, while getTotalStorage measures the
    // data directory, so the two figures may describe different volumes.
    String result = Formatter.formatFileSize(context, getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath())
    );
    return result;
  }

  public static String getTotalStorage(Context context) {
    String result = Formatter.formatFileSize(context, getTotalBytes(Environment.getDataDirectory().getAbsolutePath())
    );
    Log.d("testInfo", "initView: " + "===========" + "总空间的大小" + "===" + result);
    return result;
  }

  /**
   * Free bytes are available blocks times block size, in long arithmetic; for example 1,000,000
   * blocks of 4096 bytes give 4,096,000,000.
   */
  public static long getAvailableBytes(String path) {
    StatFs fs = new StatFs(path);
    //可用的块数量
    long availableBlocks = fs.getAvailableBlocksLong();
    //block的大小
    long blockSize = fs.getBlockSizeLong();
    //同上返回的是可用的存储空间大小
    return availableBlocks * blockSize;
  }

  /**
   * 访问手机总存储
   *
   * @param path
   * @return
   */
  public static long getTotalBytes(String path) {
    // Total bytes are the block count times the block size, the same long product as
    // getAvailableBytes but over all blocks.
    StatFs fs = new StatFs(path);
    //块的总数量
    long count = fs.getBlockCountLong();
    //block的大小
    long size = fs.getBlockSizeLong();
    //同上返回的是存储总空间大小
    return count * size;
  }

  /**
   * 判断Cpu是否64位
   *
   * @return
   */
  public static boolean isCpuInfoArch64() {
    // Only the first line is examined, lowercased with Locale.US and tested for "arch64", so
    // "Processor : AArch64 Processor" matches. A marker on a later line is missed, and any read
    // error yields false.
    File file = new File(CPU_INFO_PATH);
    if (file.exists()) {
      InputStream inputStream = null;
      BufferedReader bReader = null;
      try {
        inputStream = new FileInputStream(file);
        bReader = new BufferedReader(new InputStreamReader(inputStream), 512);
        String temp = bReader.readLine();
        if (temp != null && temp.length() > 0 && temp.toLowerCase(Locale.US)
                .contains("arch64")) {
          if (DEBUG) {
            Log.d(TAG, CPU_INFO_PATH + " contains is arch64");
          }
          return true;
        }
        if (DEBUG) {
          Log.d(TAG, CPU_INFO_PATH + " is not arch64");
        }
      } catch (Throwable e) {
        if (DEBUG) {
          Log.d(TAG, "read /proc/cpuinfo error = " + e.toString());
        }
      } finally {
        if (bReader != null) {
          try {
            bReader.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return false;
  }

  /**
   * CPU是否是64位
   *
   * @return
   */
  public static String getCpuArch(Context context) {
    // Any non-empty 64-bit ABI list returns "64" at once; cpuinfo and then the libc ELF class are
    // consulted only when the earlier probe fails, and "32" comes back only when all three fail.
    String getProp = getSystemProperty(CPU_ABI_LIST_64_PROP, "");
    if (getProp.length() > 0) {
      if (DEBUG) {
        Log.d(TAG, "CPU arch is 64bit");
      }
      return BITS_64;
    }
    boolean isCpuInfoArch64 = isCpuInfoArch64();
    if (isCpuInfoArch64) {
      return BITS_64;
    }
    boolean isSystem64 = is64BitSystem();
    if (isSystem64) {
      return BITS_64;
    }
    if (DEBUG) {
      Log.d(TAG, "return cpu DEFAULT 32bit!");
    }
    return BITS_32;
  }

  /**
   * 获取Wifi Ip
   *
   * @param cxt
   * @return
   */
  public String getWifiIpAddress(Context cxt) {
    // A null context throws NullPointerException with this message; these two Wi-Fi methods are
    // instance methods, so they need a DeviceInfo3 object.
    Objects.requireNonNull(cxt, "Global context is null");
    WifiManager manager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
    if (!manager.isWifiEnabled()) {
      return null;
    }

    WifiInfo wifiInfo = manager.getConnectionInfo();
    int i = wifiInfo.getIpAddress();
    if (i == 0) {
      return null;
    }

    return intToIp(i);
  }

  /**
   * IP数字、字符转换
   *
   * @param ipAddress
   * @return
   */
  public String intToIp(int ipAddress) {
    return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
  }

  /**
   * is wifi ap enabled
   *
   * @param context
   * @return
   */
  public static boolean isWifiApEnabled(Context context) {
    // Calls the hidden isWifiApEnabled method reflectively; getDeclaredMethod searches only the
    // manager's runtime class, and any failure prints the trace and returns false.
    boolean isWifiApEnabled = false;
    try {
      WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
      method.setAccessible(true);
      isWifiApEnabled = (Boolean) method.invoke(manager);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isWifiApEnabled;
  }

  /**
   * is wifi ap state enabled
   *
   * @param context
   * @return
   */
  public static boolean isWifiApStateEnabled(Context context) {
    // Compares the reflective getWifiApState result with the WIFI_AP_STATE_ENABLED constant read
    // from the same class; any lookup or cast failure leaves false.
    Boolean isWifiApEnabled = false;
    try {
      WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

      final Method getWifiApStateMethod = manager.getClass().getDeclaredMethod("getWifiApState");
      final int actualWifiState = (Integer) getWifiApStateMethod.invoke(manager);

      final Field wifiStateEnabledField = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
      final int expectedWifiState = (Integer) wifiStateEnabledField.get(manager);

      isWifiApEnabled = (actualWifiState == expectedWifiState);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isWifiApEnabled;
  }

  /**
   * 日期格式化
   *
   * @param milliseconds
   * @return
   */
  public static String formatDate(long milliseconds) {
    // Formats with the default locale and time zone; a new SimpleDateFormat per call means no
    // formatter state is shared between threads.
    String result = "";
    Date now = new Date(milliseconds);
    SimpleDateFormat dff = new SimpleDateFormat("yyyy/MM/dd");
    result = dff.format(now);
    return result;
  }

  /**
   * get system property
   *
   * @return
   */
  public static String getSystemProperty(String key, String defaultValue) {
    // Invokes the static SystemProperties.get(key, default) through reflection, so the receiver
    // passed to invoke is ignored; any failure returns defaultValue unchanged.
    String value = defaultValue;
    try {
      Class<?> props = Class.forName("android.os.SystemProperties");
      value = (String) (props.getMethod("get", String.class, String.class)
              .invoke(props, key, defaultValue));
    } catch (Exception e) {
      if (DEBUG) {
        Log.d("getSystemProperty", "key = " + key + ", error = " + e.getMessage());
      }
    }
    if (DEBUG) {
      Log.d("getSystemProperty", key + " = " + value);
    }
    return value;
  }

  /**
   * 获取 IMEI码
   *
   * @param context
   * @return
   */
  @SuppressLint("MissingPermission")
  public static String getImei(Context context) {
    // Returns null when there is no telephony service or when a SecurityException signals a
    // missing permission; other exceptions reach the caller.
    String deviceId = null;
    TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
    if (tm != null) {
      try {
        deviceId = tm.getDeviceId();
      } catch (SecurityException e) {
        deviceId = null;
      }
    }
    return deviceId;
  }


  /**
   * 读取asset 目录下指定文件
   *
   * @param context
   * @param assetsName
   * @return
   */
  public static String readAssetFile(Context context, String assetsName) {
    // Lines are decoded as UTF-8 and joined with no separator, unlike readRawResource; an
    // IOException returns whatever was read, possibly "".
    StringBuilder result = new StringBuilder();
    try {
      AssetManager mAsset = context.getAssets();
      InputStreamReader isr = new InputStreamReader(mAsset.open(assetsName), "UTF-8");
      BufferedReader bufferedReader = new BufferedReader(isr);
      String str = "";
      while ((str = bufferedReader.readLine()) != null) {
        result.append(str);
      }
      bufferedReader.close();
      isr.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result.toString();
  }

  /**
   * 判断是否打开开发者模式
   *
   * @param context
   * @return
   */
  public static boolean isDevelopmentEnabled(Context context) {
    // Reads the Global development-settings key through Settings.Secure with a default of 0, so a
    // missing value counts as disabled and only exactly 1 counts as enabled.
    return Settings.Secure.getInt( context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) == 1;
  }

  /**
   * 手机是否设置了安全锁屏
   *
   * @return
   */
  public static Boolean isDeviceSecure() {
    // Depends on AppSession already holding a context; the result is autoboxed into a Boolean.
    KeyguardManager keyguardManager = (KeyguardManager) AppSession.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);
    return keyguardManager.isKeyguardSecure();
  }

  /**
   * Overwrites the shared static that BuildProp.hasProp updates, and returns the same key to the
   * caller.
   */
  public static String setLastKey(String lastKey) {
    DeviceInfo3.lastKey = lastKey;
    return lastKey;
  }

  public static String getLastKey() {
    return lastKey;
  }
  public static String getTag() {
    return TAG;
  }
}
