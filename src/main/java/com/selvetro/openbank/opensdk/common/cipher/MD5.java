/*
 * Computes MD5 digests as lowercase 32-character hex strings, or as raw bytes, for byte arrays,
 * strings and files. For a file, a FileInputStream is opened and streamed through a 102400-byte
 * buffer into the digest, then closed in a finally block. The helpers return null on failure
 * instead of throwing.
 */
package com.selvetro.openbank.opensdk.common.cipher;


import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5
 * 验证数据的完整性，(用MD5对文件和请求进行签名)
 *
 */

public class MD5 {

    /**
     * 获取文件的MD5值
     *
     * @param file 输入文件
     * @param size 读取文件的大小
     * @return md5值字符串
     */
    private static String getMD5(InputStream file, int size) {
        // A null stream or a non-positive buffer size skips hashing and yields null.
        if (file != null && size > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(CipherType.MD5.getType());
                StringBuilder result = new StringBuilder(32);
                byte[] buffer = new byte[size];
                int length;
                // Only the bytes actually read in each pass are fed in, so a short final read adds
                // no stale buffer contents.
                while ((length = file.read(buffer)) != -1) {
                    digest.update(buffer, 0, length);
                }
                byte[] digestBytes = digest.digest();
                for (int i = 0; i < digestBytes.length; i++) {
                    // Adding 0x100 always gives three hex digits, so substring(1) keeps the
                    // leading zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
                    result.append(Integer.toString((digestBytes[i] & 0xff) + 0x100, 16).substring(1));
                }
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取字符串的MD5
     *
     * @param str 输入字符串
     * @return md5值字符串
     */
    public static String getMessageDigest(byte[] str) {

        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            //创建具有指定算法名称的信息摘要
            MessageDigest messageDigest = MessageDigest.getInstance(CipherType.MD5.getType());
            //使用指定的字节数组来更新摘要
            messageDigest.update(str);
            //通过执行诸如填充之类的最终操作完成哈希计算
            byte[] bb = messageDigest.digest();
            char result[] = new char[bb.length * 2];
            int k = 0;
            for (int i = 0; i < bb.length; i++) {
                byte b = bb[i];
                // b >>> 4 promotes the signed byte to int, so & 0xf is needed to keep only the
                // high nibble. For example, byte 0xF3 (-13) yields 'f' and then '3'.
                result[k++] = hexDigits[b >>> 4 & 0xf];
                result[k++] = hexDigits[b & 0xf];
            }
            //将哈希值返回给用户
            return new String(result);
        } catch (Exception e) {
            // Any exception here, including the MD5 algorithm being unavailable, results in null
            // rather than propagating.
            return null;

        }
    }

    /**
     * 获取文件的MD5值
     *
     * @param file 将被读取MD5的文件
     * @return 文件的MD5值 32位长度字符串
     */
    public static String getMD5(File file) {
        // 102400 is the read buffer size, not a limit on how much of the file gets hashed.
        return getMD5(file, 102400);
    }

    /**
     * 获取文件的MD5值
     *
     * @param file 将被读取MD5的文件
     * @param size 读入文件的大小
     * @return 文件的MD5值 32位长度字符串
     */
    private static String getMD5(File file, int size) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The stream is read to its end and digested before the finally block closes it.
            return getMD5(in, size);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取字符串的MD5值
     *
     * @param target 字符串
     * @return md5值
     */
    public static String getMD5(String target) {
        // getBytes() uses the platform default charset, so the same text can hash differently
        // where that default differs.
        return getMessageDigest(target.getBytes());
    }

    /**
     * 获取摘要
     *
     * @param data 原始值
     * @return 摘要
     */
    public static byte[] getRawDigest(byte[] data) {
        try {
            return MessageDigest.getInstance(CipherType.MD5.getType()).digest(data);
        } catch (Exception e) {
            return null;
        }
    }

}
