/*
 * Keeps one encrypted string per instance, with the file name given to the constructor. The
 * constructor fixes the path and creates the folder. write and read delegate to writeEncrypted and
 * readDecrypted, which accept any File and use the same class-wide key in both directions. read
 * turns every failure into an empty string, so a caller can't tell a missing file from an empty
 * value.
 */
package com.galvenex.xyzw.utils;

import com.alipay.android.phone.mobilesdk.storage.file.ZFileInputStream;
import com.alipay.android.phone.mobilesdk.storage.file.ZFileOutputStream;
import com.mpaas.framework.adapter.api.MPFramework;
import com.zalvelix.common.cipher.AesCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Each instance maps one name to a file under <app data dir>/galvenexConfig/ that holds
 * AES-encrypted text.
 */
public class EncryptedConfigFile {

    /**
     * Full path of the backing file, set once in the constructor and reused by read, write and
     * delete.
     */
    private String filePath;
    private static final String myKey = "YOUR_AES_KEY_16B";

    public EncryptedConfigFile(String fileName) {
        // The folder sits next to the files directory, as the parent of getFilesDir(), not inside
        // it.
        String configDir = MPFramework.getApplicationContext().getFilesDir().getParentFile().getAbsolutePath() + "/galvenexConfig/";
        // Creating the folder up front lets the first write open its file without a
        // missing-directory error.
        new File(configDir).mkdirs();
        filePath = configDir + fileName;
    }

    /**
     * Removes the backing file if present; a later read then returns "".
     */
    public void delete() {
        File delFile = new File(filePath);
        if (delFile.exists()) {
        	delFile.delete();
        }
    }

    /**
     * Reads the whole file as text in 4096-char chunks, then decrypts it. Any failure, whether
     * opening, reading or decrypting, is printed and gives null.
     */
    public String readDecrypted(File file) {
        Reader reader = null;
        try {
            StringWriter strWriter = new StringWriter();
            // 读取私有配置文件
            reader = new InputStreamReader(new ZFileInputStream(file));
            char[] buffer = new char[1024 * 4];
            while (true) {
                int length = reader.read(buffer);
                if (-1 == length) {
                    break;
                }
                strWriter.write(buffer, 0, length);
            }
            // 解码
            try {
                // Decryption errors are caught here, apart from the read errors, and also end in
                // the null return below.
                return AesCipher.decryptString(strWriter.toString(), myKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * 私有化存储+密文存储
     *
     * @param content
     * @param file
     * @return
     */
    public boolean writeEncrypted(String content, File file) {
        // 加密
        Reader reader = null;
        try {
            // The plaintext is encrypted in full first; the reader then only copies the resulting
            // cipher text.
            reader = new BufferedReader(new StringReader(AesCipher.encryptString(content, myKey)));
            Writer writer = new BufferedWriter(new OutputStreamWriter(new ZFileOutputStream(file)));
            char[] buffer = new char[1024 * 4];
            int n = 0;
            // Copies until read returns -1, so an empty cipher text produces an empty file.
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
            // The writer is flushed before closing so buffered characters reach the file before
            // true is returned.
            writer.flush();
            reader.close();
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including from encryption, reports false to the caller.
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String read() {
        // A null from decryption becomes "", so callers never receive null.
        return this.readDecrypted(new File(filePath)) == null ? "" : readDecrypted(new File(filePath)) ;
    }

    public boolean write(String value) {
        // Encrypts value and replaces the file's contents, returning whether the write finished.
        return this.writeEncrypted(value, new File(filePath));
    }

}
