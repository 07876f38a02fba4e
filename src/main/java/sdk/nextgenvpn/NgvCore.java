/*
 * Static native calls into the ngvcore library, loaded when this class initializes.
 */
package sdk.nextgenvpn;

public class NgvCore {

    public native static String BuildVersion();

    public native static void SetLoggerLevel(String module, String level);

    public native static void Test();

    static {
        System.loadLibrary("ngvcore");
    }

}
