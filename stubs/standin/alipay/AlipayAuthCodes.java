// Stand-in for Alipay's side of sign-in, which no one can run here: the Alipay account signed in on this device
// (setting alipay.user.id) and the auth codes Alipay issues when that user approves an app's sign-in
// (AuthTask.authV2). A server exchanges a code once, within its lifetime, for the account's user id, as
// alipay.system.oauth.token does.
package standin.alipay;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class AlipayAuthCodes {
    private static final long LIFETIME_MS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Object[]> issued = new HashMap<>(); // code -> {user id, issued millis}

    private AlipayAuthCodes() {
    }

    /** The user id of the Alipay account signed in on this device. */
    public static String signedInUser() {
        return System.getProperty("alipay.user.id", "2088102000001002");
    }

    /** A new auth code for the signed-in user's approval of appId's sign-in. */
    public static synchronized String approve(String appId) {
        String code = String.format("%016x", RANDOM.nextLong()) + String.format("%016x", RANDOM.nextLong());
        issued.put(code, new Object[]{signedInUser(), System.currentTimeMillis()});
        return code;
    }

    /** The Alipay user id the code was issued for, once; null for an unknown, used or expired code. */
    public static synchronized String exchange(String code) {
        Object[] grant = code == null ? null : issued.remove(code);
        if (grant == null || System.currentTimeMillis() - (Long) grant[1] > LIFETIME_MS) return null;
        return (String) grant[0];
    }
}
