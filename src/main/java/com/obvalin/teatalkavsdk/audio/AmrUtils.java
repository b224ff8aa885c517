/*
 * Static helpers for AMR audio files. They detect, add and strip the six-byte "#!AMR\n" header,
 * and read a mode from the byte that follows it. checkAmrHeader and getAmrModeFromFile only read
 * the first bytes. addAmrHeaderToFile writes a headed copy to a target path, and
 * removeAmrHeaderToFile rewrites the source in place without its first six bytes. Both writers
 * build the new content in a sibling file named after the destination plus "1", then rename it
 * over the destination. Read and write exceptions are printed and swallowed, so callers get no
 * error signal.
 */
package com.obvalin.teatalkavsdk.audio;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmrUtils {

    /**
     * Mode codes 0 to 7 returned by getAmrModeFromFile; the switch there maps one header byte
     * value to each of them.
     */
    public static final int AMR_MODE_475 = 0;
    public static final int AMR_MODE_515 = 1;
    public static final int AMR_MODE_59 = 2;
    public static final int AMR_MODE_67 = 3;
    public static final int AMR_MODE_74 = 4;
    public static final int AMR_MODE_795 = 5;
    public static final int AMR_MODE_102 = 6;
    public static final int AMR_MODE_122 = 7;

    /**
     * Returns AMR_MODE_74 when the file is missing, when the header does not match, when the byte
     * after the header is none of the eight listed values, or when reading throws. Otherwise it
     * returns the mode for that byte; for example, 0x3C gives AMR_MODE_122.
     */
    public static int getAmrModeFromFile(String path) {
        int mode = AMR_MODE_74;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return mode;
            }

            FileInputStream is = new FileInputStream(file);
            byte[] buffer = new byte[6];
            // A single read may fill fewer than six bytes; any unfilled bytes stay zero, and the
            // comparison below then fails.
            is.read(buffer);
            // The seventh byte is read as the mode selector only after the header matches.
            if (new String(buffer).equals("#!AMR\n")) {
                buffer = new byte[1];
                is.read(buffer);
                switch (buffer[0]) {
                    case 0x04:
                        mode = AMR_MODE_475;
                        break;

                    case 0x0C:
                        mode = AMR_MODE_515;
                        break;

                    case 0x14:
                        mode = AMR_MODE_59;
                        break;

                    case 0x1C:
                        mode = AMR_MODE_67;
                        break;

                    case 0x24:
                        mode = AMR_MODE_74;
                        break;

                    case 0x2C:
                        mode = AMR_MODE_795;
                        break;

                    case 0x34:
                        mode = AMR_MODE_102;
                        break;

                    case 0x3C:
                        mode = AMR_MODE_122;
                        break;

                    default:
                        break;
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * True only when the file exists and its first six bytes read as "#!AMR\n". A missing file, a
     * short file or any exception gives false, and the stream is closed in finally either way.
     */
    public static boolean checkAmrHeader(String path) {
        FileInputStream is = null;
        try {

            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            is = new FileInputStream(file);
            byte[] buffer = new byte[6];
            is.read(buffer);
            return new String(buffer).equals("#!AMR\n");

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when either path is empty or the source is missing. It also returns early when
     * the target already exists and is exactly six bytes longer than the source, so repeated calls
     * reuse an earlier headed copy.
     */
    public static void addAmrHeaderToFile(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        File sourceAmr = new File(sourcePath);
        if (!sourceAmr.exists()) {
            return;
        }
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        File amr = new File(targetPath);
        if (amr.exists() && amr.length() - sourceAmr.length() == 0x06) {
            return;
        }
        try {
            InputStream inputStream = new FileInputStream(sourceAmr);
            // The whole source is read into one array sized from its length, so the file must fit
            // in an int-sized byte array.
            byte[] data = new byte[(int) (sourceAmr.length())];
            inputStream.read(data);
            inputStream.close();

            // Output goes to targetPath plus "1" first and is then renamed onto the target path.
            File file = new File(targetPath + "1");
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            // Six header bytes are written before the source data, which makes the result exactly
            // six bytes longer than its source, the same difference the early-return check above
            // tests for.
            outputStream.write(new byte[] {
                    0x023,
                    0x021,
                    0x041,
                    0x04d,
                    0x052,
                    0x00a
            });
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            // Registers the target path for deletion at normal virtual-machine exit, so the headed
            // copy is not meant to outlive the process.
            amr.deleteOnExit();
            file.renameTo(amr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Strips the first six bytes of sourcePath in place without checking that they are a header.
     * The remainder goes to sourcePath plus "1", which is then renamed over the source. A file
     * shorter than six bytes makes the array size negative, and the call throws.
     */
    public static void removeAmrHeaderToFile(String sourcePath) {
        File sourceAmr = new File(sourcePath);
        if (!sourceAmr.exists()) {
            return;
        }
        try {
            InputStream inputStream = new FileInputStream(sourceAmr);
            byte[] data = new byte[(int) sourceAmr.length() - 6];
            inputStream.skip(6);
            inputStream.read(data, 0, (int) (sourceAmr.length() - 6));
            inputStream.close();

            File file = new File(sourcePath + "1");
            file.createNewFile();
            OutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            file.renameTo(sourceAmr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
