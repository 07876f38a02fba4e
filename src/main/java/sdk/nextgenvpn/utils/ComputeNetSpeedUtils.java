/*
 * Formats a byte count as a localized string, either in bytes on a 1024 base or, after converting
 * to bits, on a 1000 base.
 */
package sdk.nextgenvpn.utils;

import android.content.res.Resources;

import sdk.nextgenvpn.R;

public class ComputeNetSpeedUtils {
    public static String humanReadableByteCount(long bytes, boolean bit, Resources res) {
        int unit = bit ? 1000 : 1024;
        if (bit) {
            bytes = bytes * 8;
        }

        // The exponent picks the unit and is clamped to 0..3, so anything at or above a giga-unit
        // stays in giga-units. A zero count gives log of zero, which is negative infinity; it
        // casts to a very negative int and is raised back to 0. For example, 1536 bytes as bytes
        // gives exponent 1 and value 1.5; as bits, 12288 gives exponent 1 and value 12.288.
        int exp = Math.max(0, Math.min((int) (Math.log(bytes) / Math.log(unit)), 3));
        float value = (float) (bytes / Math.pow(unit, exp));

        if (bit) {
            switch (exp) {
                case 0:
                    return res.getString(R.string.bits_per_second, value);
                case 1:
                    return res.getString(R.string.kbits_per_second, value);
                case 2:
                    return res.getString(R.string.mbits_per_second, value);
                default:
                    return res.getString(R.string.gbits_per_second, value);
            }
        }
        switch (exp) {
            case 0:
                return res.getString(R.string.volume_byte, value);
            case 1:
                return res.getString(R.string.volume_kbyte, value);
            case 2:
                return res.getString(R.string.volume_mbyte, value);
            default:
                return res.getString(R.string.volume_gbyte, value);
        }
    }

}
