/*
 * Formats a byte count for display. SI mode turns bytes into bits and scales by 1000 into
 * per-second bit units; binary mode scales bytes by 1024.
 */
package app.vpn.util;

import android.content.res.Resources;

import build.UnitStrings;

public class SizeFormatter {
    public static String formatDataSize(long size, boolean useSI, Resources res) {
        int base = useSI ? 1000 : 1024;

        double sizeInBase = useSI ? size * 8 : size;
        // The floor of log base `base` picks the unit, clamped to 0..3. Example: SI with size
        // 150000 gives 1,200,000 bits, log ratio 2.03, unit 2, and 1.2 Mbit/s. A size of 0 gives
        // log -Infinity, which the int cast turns into Integer.MIN_VALUE, clamped to 0.
        int exponent = (int) (Math.log(sizeInBase) / Math.log(base));
        int unitIndex = Math.max(0, Math.min(exponent, 3));

        float value = (float) (sizeInBase / Math.pow(base, unitIndex));

        if (useSI) {
            switch (unitIndex) {
                case 0: // bit/s
                    return res.getString(UnitStrings.Strings.bits_per_second, value);
                case 1: // kbit/s
                    return res.getString(UnitStrings.Strings.kbits_per_second, value);
                case 2: // Mbit/s
                    return res.getString(UnitStrings.Strings.mbits_per_second, value);
                default: // Gbit/s
                    return res.getString(UnitStrings.Strings.gbits_per_second, value);
            }
        } else {
            switch (unitIndex) {
                case 0: // Bytes
                    return res.getString(UnitStrings.Strings.volume_byte, value);
                case 1: // KiB
                    return res.getString(UnitStrings.Strings.volume_kbyte, value);
                case 2: // MiB
                    return res.getString(UnitStrings.Strings.volume_mbyte, value);
                default: // GiB
                    return res.getString(UnitStrings.Strings.volume_gbyte, value);
            }
        }
    }
}
