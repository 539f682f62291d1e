/*
 * Converts strings to and from Base64 text; decrypt reverses encrypt using the platform default
 * charset.
 */
package free.vpn.proxy.secure.model;

import android.util.Base64;

public class EncryptData {

    public String encrypt(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    public String decrypt(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT));
    }
}
