/*
 * Activates, uses and clears a one-time-password setup kept on an Account. activeOtp asks
 * CaLocalInterfaceApi to activate a code and records the returned key. getOtpCode then generates
 * codes from that key and a per-account counter, and resetOtp clears the activation. All three
 * only change fields of the passed object and call no save themselves.
 */
package com.valvimex.velnoria.main.helper;

import com.valvimex.velnoria.api.CaKey;
import com.valvimex.velnoria.api.CaLocalInterfaceApi;
import com.valvimex.velnoria.api.CaOtpCode;
import com.dalletec.velnoria.storage.database.entity.Account;

public class CaOtpHelper {

    // 激活 OTP
    public static boolean activeOtp(int alg, String cdk, String signedEntityHashcode, Account global) throws Exception {
        // A null account, or one already active, returns true without calling the API; only a
        // failed activation returns false.
        if (global != null && !global.isActive()) {
            CaKey key = CaLocalInterfaceApi.activeCdk(alg, signedEntityHashcode, global.getUuid(), cdk);
            if (key.isSuccess()) {
                global.setAlg(alg);
                global.setCdk(cdk);
                global.setCdkKey(key.getKey());
                global.setActive(true);
                global.setActiveTime(System.currentTimeMillis());
                return true;
            }
            return false;
        }
        return true;
    }

    // 使用 Global 的信息来获取 OTP 码
    public static String getOtpCode(Account global) throws Exception {
        if (global != null && global.isActive()) {
            // genOtpCount is the counter input for this code, so it must advance after each
            // successful generation.
            CaOtpCode otpCode = CaLocalInterfaceApi.genOtpCode(global.getAlg(), global.getCdkKey(), global.getUuid(), global.getGenOtpCount());
            if (otpCode.isSuccess()) {
                // When the next value would reach Integer.MAX_VALUE the counter wraps to 0, e.g.
                // MAX_VALUE-1 becomes 0 instead of MAX_VALUE.
                global.setGenOtpCount(global.getGenOtpCount() + 1 == Integer.MAX_VALUE ? 0 : global.getGenOtpCount() + 1);
                return otpCode.getData();
            }
        }
        // Null comes back for a null account, an inactive one, or a failed generation; exceptions
        // from the API propagate.
        return null;
    }

    // 重置 Global 中的 OTP 的值
    public static void resetOtp(Account global) throws Exception {
        if (global == null) {
            return;
        }
        // Clears the fields activeOtp sets, but genOtpCount is left as is, so a later activation
        // continues from the old counter.
        global.setAlg(0);
        global.setCdk(null);
        global.setCdkKey(null);
        global.setActive(false);
        global.setActiveTime(0);
    }
}
