/*
 * Guesses a file's type from its leading bytes. readFileHeader reads the first eight bytes, and
 * bytesToHex turns them into an uppercase hex string. getFileType then returns the extension
 * mapped to the fileSignatures key that the string starts with. A read failure or an unmatched
 * header yields null.
 */
package com.galvenex.xyzw.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileTypeDetector {
    /**
     * Keys are uppercase hex with two characters per byte, as bytesToHex produces. None is longer
     * than the sixteen characters an eight-byte header gives, so each key can match.
     */
    private static final HashMap<String, String> fileSignatures = new HashMap<>();

    static {
        // JPEG
        fileSignatures.put("FFD8FF", "jpg");
        // PNG
        fileSignatures.put("89504E47", "png");
        // GIF
        fileSignatures.put("47494638", "gif");
        // TIFF
        fileSignatures.put("492049", "tif");
        fileSignatures.put("49492A00", "tif");
        fileSignatures.put("4D4D002A", "tif");
        fileSignatures.put("4D4D002B", "tif");
        // Windows BMP
        fileSignatures.put("424D", "bmp");
        // Microsoft Word/Excel/PowerPoint
        fileSignatures.put("D0CF11E0", "doc");
        fileSignatures.put("504B0304", "docx");
        // ZIP Archive (也包括 docx, xlsx, pptx 等文件)
        fileSignatures.put("504B0306", "zip");
        fileSignatures.put("504B0308", "zip");
        // RAR Archive
        fileSignatures.put("52617221", "rar");
        // TAR Archive
        fileSignatures.put("416E6472", "tar");
        // GZIP Archive
        fileSignatures.put("1F8B0808", "gz");
        // 7Z Archive
        fileSignatures.put("377ABCAF", "7z");
        // PDF
        fileSignatures.put("25504446", "pdf");
        // XML
        fileSignatures.put("3C3F786D6C", "xml");
        // HTML
        fileSignatures.put("3C68746D6C3E", "html");
    }

    /**
     * 将字节数组转换为十六进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte aByte : bytes) {
                // Masking with 0xFF makes negative bytes unsigned, so the byte -1 becomes 255 and
                // prints as FF instead of a sign-extended value.
                int value = aByte & 0xFF;
                String valStr = Integer.toHexString(value).toUpperCase();
                // Pads single-digit values, so byte 0x0A gives 0A. Every byte therefore
                // contributes exactly two characters, which keeps keys aligned.
                if (valStr.length() < 2) {
                    sb.append(0);
                }
                sb.append(valStr);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 读取文件头 16进制字符串
     */
    private static String readFileHeader(String filePath) {
        FileInputStream is = null;
        String res = null;
        try {
            is = new FileInputStream(filePath);
            byte[] bytes = new byte[8];
            // The count returned by read is ignored, so a file shorter than eight bytes leaves the
            // remaining bytes at zero, and they appear as 00 in the header.
            is.read(bytes, 0, bytes.length);
            res = bytesToHex(bytes);
        } catch (Exception e) {
            // A missing or unreadable file is logged and leaves res null.
            AppLogger.logError("文件 getFileHeader", e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 传入文件路径判断文件类型
     */
    public static String getFileType(String filePath) {
        String header = readFileHeader(filePath);
        AppLogger.debug(filePath + ": " + header);
        try {
            // A key matches only at the start of the header. No key is a prefix of another, so
            // at most one key matches. A null header throws inside
            // the try, so the method returns null.
            for (Map.Entry<String, String> entry : fileSignatures.entrySet()) {
                if (header.startsWith(entry.getKey())) {
                    AppLogger.debugPair("文件 mFileTypes key", entry.getKey());
                    return fileSignatures.get(entry.getKey());
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorWithCause(e.getMessage(), e);
        }
        return null;
    }
}
