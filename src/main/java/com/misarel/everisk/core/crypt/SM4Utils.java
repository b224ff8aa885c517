/*
 * SM4 string encryption and decryption in ECB and CBC modes, with Base64 text on the ciphertext
 * side. The four static get_ helpers validate their arguments, build a fresh SM4Utils, set the key
 * and IV with hexString false, and call the matching instance method; on failure they log a
 * LoaderErrorCode and return null. Each instance method creates its own SM4_Context and SM4, so
 * the only state carried between calls is the three fields, which must be set before the crypt
 * method runs. Codes -103020 to -103027 mark bad input or a failed crypt for each mode and
 * direction.
 */
package com.misarel.everisk.core.crypt;

import android.util.Base64;

import com.misarel.everisk.core.loaderUtils.LoaderErrorCode;
import com.misarel.everisk.core.loaderUtils.LogS;
import com.misarel.everisk.core.loaderUtils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SM4Utils {

    /**
     * Key text, read as hex when hexString is true and otherwise used as its default-charset
     * bytes, so a 16-character ASCII key yields the 16 bytes an SM4 key is made of.
     */
    private String secretKey = "";

    private String iv = "";

    /**
     * Selects how secretKey and iv become bytes; every static helper sets it to false.
     */
    private boolean hexString = false;

    /**
     * Unlike the CBC encrypt helper, this one does not check iv; a null iv makes iv.getBytes()
     * throw inside decryptData_CBC, which returns null, so -103027 is logged rather than -103026.
     */
    public static String get_Dec_CBC_Str(String dEnData,String iv,String privkey){
        LoaderErrorCode errorCode = null;
        if (dEnData == null || "".equals(dEnData) || privkey == null || "".equals(privkey)) {
            // 参数错误
            errorCode = new LoaderErrorCode(-103026,"the input parameter is incorrect (decryption in CBC mode), please check.");
        } else {
            LogS.d("CBC mode,iv:["+iv+"], cipher text:["+dEnData+"]。");
            SM4Utils sm4 = new SM4Utils();
            sm4.setSecretKey(privkey);
            sm4.setHexString(false);
            sm4.setIv(iv);

            String deStr = sm4.decryptData_CBC(dEnData);
            if (null != deStr) {
                LogS.d("CBC mode,iv:["+iv+"], decrypt succeeded。");
                return deStr;
            }else {
                // sm4 cbc 解密失败
                errorCode = new LoaderErrorCode(-103027,"decrypt fails in sm4 CBC mode.");
            }
        }
        // Reached only on the failure branches, so errorCode is never null here.
        LogS.e(errorCode.toString());
        return null;
    }


    /**
     *   解密
     * @param dEnData
     * @return
     */
    public static String get_Dec_ECB_Str(String dEnData,String privkey){
        LoaderErrorCode errorCode = null;
        if (dEnData == null || "".equals(dEnData) || privkey == null || "".equals(privkey)) {
            //解密参数错误
            errorCode = new LoaderErrorCode(-103022,"the input parameter is incorrect (decryption in ECB mode), please check.");
        } else {
            LogS.d("decrypt in ECB mode, cipher text:[" + dEnData + "].");
            SM4Utils sm4 = new SM4Utils();
            sm4.setSecretKey(privkey);
            sm4.setHexString(false);

            String deStr = sm4.decryptData_ECB(dEnData);
            if (null != deStr) {
                LogS.d("ECB mode, decrypt succeeded。");
                return deStr;
            } else {
                errorCode = new LoaderErrorCode(-103023,"decrypt fails in sm4 ECB mode.");
            }
        }
        LogS.d(errorCode.toString());
        return null;
    }



    /**
     *   加密
     * @param strPlainText
     * @return
     */
    public static String get_Enc_CBC_Str(String strPlainText,String iv,String privkey){
        LogS.d("CBC mode,start.["+iv+"].");
        LoaderErrorCode errorCode = null;
        // Plaintext, key and iv must all be non-empty; otherwise -103024 is logged and null is
        // returned.
        if (strPlainText == null || "".equals(strPlainText) || privkey == null || "".equals(privkey) ||
                iv == null || "".equals(iv)) {
            // error input, null
            errorCode = new LoaderErrorCode(-103024,"the input parameter is incorrect (decryption in CBC mode), please check.");
        } else {
            LogS.d("CBC mode,iv:["+iv+"].");
            SM4Utils sm4 = new SM4Utils();
            sm4.setSecretKey(privkey);
            sm4.setHexString(false);
            sm4.setIv(iv);

            String encStr = sm4.encryptData_CBC(strPlainText);
            if (null != encStr) {
                LogS.d("CBC mode,iv:["+iv+"], cipher text:["+encStr+"].");
                return encStr;
            }else {
                // sm4 cbc 加密失败
                errorCode = new LoaderErrorCode(-103025,"encrypt fails in sm4 CBC mode.");
            }
        }
        LogS.e(errorCode.toString());
        return null;
    }


    /**
     * 加密
     *
     * @param strPlainText
     * @return
     */
    public static  String get_Enc_ECB_Str(String strPlainText,String privkey) {
        LoaderErrorCode errorCode = null;
        if (strPlainText == null || "".equals(strPlainText) || privkey == null || "".equals(privkey)) {
            // error input, null
            errorCode = new LoaderErrorCode(-103020,"the input parameter is incorrect (encryption in ECB mode), please check.");
        } else {
            LogS.d("encrypt in ECB mode.");
            SM4Utils sm4 = new SM4Utils();
            sm4.setSecretKey(privkey);
            sm4.setHexString(false);

            String encStr = sm4.encryptData_ECB(strPlainText);
            if (null != encStr) {
                LogS.d("ECB mode, cipher text ["+encStr+"].");
                return encStr;
            }else {
                // sm4 ecb 加密失败
                errorCode = new LoaderErrorCode(-103021,"encrypt fails in sm4 ECB mode.");
            }
        }
        LogS.e(errorCode.toString());
        return null;
    }


    public String decryptData_CBC(String cipherText) {
        try {
            byte[] keyBytes;
            byte[] ivBytes;
            SM4_Context ctx = new SM4_Context();
            // Decrypt paths set mode 0 and encrypt paths set mode 1, with isPadding true in all
            // four, and the context is keyed by sm4_setkey_dec or sm4_setkey_enc to match.
            ctx.isPadding = true;
            ctx.mode = 0;
            if (hexString) {
                keyBytes = Utils.hexStringToBytes(secretKey);
                ivBytes = Utils.hexStringToBytes(iv);
            } else {
                keyBytes = secretKey.getBytes();
                ivBytes = iv.getBytes();
            }

            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes);
            // Input is Base64-decoded with DEFAULT flags here, while the ECB path uses NO_WRAP; a
            // malformed string throws, and the catch turns that into a null return.
            byte[] decrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, Base64.decode(cipherText, Base64.DEFAULT));
            // The plaintext bytes are decoded with the platform default charset, mirroring
            // getBytes() on the encrypt side.
            return new String(decrypted);
        } catch (Exception e) {
            LogS.e(e.getMessage());
            return null;
        }
    }

    public String decryptData_ECB(String cipherText) {
        try {
            byte[] keyBytes;
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 0;
            if (hexString) {
                keyBytes = Utils.hexStringToBytes(secretKey);
            } else {
                secretKey.getBytes();
                keyBytes = secretKey.getBytes();
            }

            SM4 sm4 = new SM4();
            sm4.sm4_setkey_dec(ctx, keyBytes);
            // For example, a 24-character Base64 string ending in "==" decodes to 16 bytes, one
            // SM4 block, before it reaches sm4_crypt_ecb.
            byte[] decrypted = sm4.sm4_crypt_ecb(ctx, Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(decrypted);
        } catch (Exception e) {
            LogS.e(e.getMessage());
            return null;
        }
    }

    public String encryptData_CBC(String plainText) {
        try {
            byte[] keyBytes;
            byte[] ivBytes;
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 1;
            if (hexString) {
                keyBytes = Utils.hexStringToBytes(secretKey);
                ivBytes = Utils.hexStringToBytes(iv);
            } else {
                keyBytes = secretKey.getBytes();
                ivBytes = iv.getBytes();
            }
            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes);
            // The same ivBytes must be supplied on decryption, since CBC chains every block from
            // it; SM4 blocks are 16 bytes, so the IV text should give 16 bytes.
            byte[] enData = sm4.sm4_crypt_cbc(ctx, ivBytes, plainText.getBytes());

            String strEnData = android.util.Base64.encodeToString(enData,android.util.Base64.NO_WRAP);
            if (strEnData != null && strEnData.trim().length() > 0) {
                // Strips whitespace from the encoded text; with NO_WRAP the encoder emits no line
                // breaks, so 16 ciphertext bytes come back as one 24-character line either way.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(strEnData);
                strEnData = m.replaceAll("");
            }
            return strEnData;
        } catch (Exception e) {
            // Any exception, such as the one a null plainText raises, is logged by message only
            // and yields null, which get_Enc_CBC_Str maps to -103025.
            LogS.e(e.getMessage());
            return null;
        }
    }

    public String encryptData_ECB(String plainText) {
        try {
            byte[] keyBytes;
            SM4_Context ctx = new SM4_Context();
            ctx.isPadding = true;
            ctx.mode = 1;

            if (hexString) {
                keyBytes = Utils.hexStringToBytes(secretKey);

            } else {
                keyBytes = secretKey.getBytes();
            }

            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, keyBytes);
            byte[] enData = sm4.sm4_crypt_ecb(ctx, plainText.getBytes());

            // NO_WRAP keeps the output on one line, matching the NO_WRAP decode in
            // decryptData_ECB.
            String strEnData = android.util.Base64.encodeToString(enData,android.util.Base64.NO_WRAP);
            if (strEnData != null && strEnData.trim().length() > 0) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(strEnData);
                strEnData = m.replaceAll("");
            }
            return strEnData;
        } catch (Exception e) {
            LogS.e(e.getMessage());
            return null;
        }
    }

    public void setHexString(boolean hexString) {
        this.hexString = hexString;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
