/*
 * Encodes bytes to standard Base64 with '+', '/' and '=' padding, and decodes it back, using two
 * lookup tables filled once in the static block. Decoding first drops bytes outside the alphabet,
 * then turns 4-character groups into 3 bytes. Encoding turns 3-byte groups into 4 characters, pads
 * a 1- or 2-byte tail, and can insert CRLF every 76 characters.
 */
package com.galvenex.xyzw.utils.crypto.algorithm;

public class Base64Codec {
    static final byte[] lineSeparator = "\r\n".getBytes();
    /**
     * Maps an ASCII code to its 6-bit value, or -1 outside the alphabet; '=' (61) also stays -1
     * and is handled separately.
     */
    private static byte[] decodeTable = new byte[255];
    private static byte[] encodeTable = new byte[64];

    static {
        for (int i = 0; i < 255; i++) {
            decodeTable[i] = -1;
        }
        // 'A' to 'Z' get 0 to 25, 'a' to 'z' get 26 to 51, '0' to '9' get 52 to 61, and '+' and
        // '/' get 62 and 63.
        for (int i = 90; i >= 65; i--) {
            decodeTable[i] = (byte) (i - 65);
        }
        for (int i = 122; i >= 97; i--) {
            decodeTable[i] = (byte) ((i - 97) + 26);
        }
        for (int i = 57; i >= 48; i--) {
            decodeTable[i] = (byte) ((i - 48) + 52);
        }
        decodeTable[43] = (byte) 62;
        decodeTable[47] = (byte) 63;
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) (i + 65);
        }
        int i = 0;
        for (int k = 26; k <= 51; k++) {
            encodeTable[k] = (byte) (i + 97);
            i++;
        }
        i = 0;
        for (int k = 52; k <= 61; k++) {
            encodeTable[k] = (byte) (i + 48);
            i++;
        }
        encodeTable[62] = (byte) 43;
        encodeTable[63] = (byte) 47;
    }

    public static byte[] decode(byte[] data) {
        return decodeInternal(data);
    }

    public static byte[] decodeInternal(byte[] data) {
        byte[] workData = stripInvalid(data);
        if (workData.length == 0) {
            return new byte[0];
        }
        int characterCount = workData.length / 4;
        int x = workData.length;
        // 去掉末尾的填充符 '='
        while (workData[x - 1] == (byte) 61) {
            if (--x == 0) {
                return new byte[0];
            }
        }
        // The length is the kept character count minus one per group: a full group gives 3 bytes,
        // "xx==" (2 kept) gives 1, and "xxx=" (3 kept) gives 2.
        byte[] decodedBytes = new byte[x - characterCount];
        int d = 0;
        for (x = 0; x < characterCount; x++) {
            int i = x * 4;
            byte b3 = workData[i + 2];
            byte b4 = workData[i + 3];
            byte b1 = decodeTable[workData[i]];
            byte b2 = decodeTable[workData[i + 1]];
            // A padded group yields one byte when its third character is '=' and two when only the
            // fourth is, so '=' itself is never looked up.
            if (b3 == (byte) 61 || b4 == (byte) 61) {
                if (b3 == (byte) 61) {
                    decodedBytes[d] = (byte) ((b1 << 2) | (b2 >> 4));
                } else if (b4 == (byte) 61) {
                    byte b3_ = decodeTable[b3];
                    decodedBytes[d] = (byte) ((b1 << 2) | (b2 >> 4));
                    decodedBytes[d + 1] = (byte) (((b2 & 15) << 4) | ((b3_ >> 2) & 15));
                }
            } else {
                byte b3_ = decodeTable[b3];
                byte b4_ = decodeTable[b4];
                // Four 6-bit values a, b, c, d become a plus the top 2 bits of b, then the low 4
                // bits of b plus the top 4 of c, then the low 2 bits of c plus d; the byte casts
                // drop the bits shifted past 8.
                decodedBytes[d] = (byte) ((b1 << 2) | (b2 >> 4));
                decodedBytes[d + 1] = (byte) (((b2 & 15) << 4) | ((b3_ >> 2) & 15));
                decodedBytes[d + 2] = (byte) (b4_ | (b3_ << 6));
            }
            d += 3;
        }
        return decodedBytes;
    }

    /**
     * Keeps only alphabet characters and '=', so whitespace, CRLF and other bytes are silently
     * skipped.
     */
    static byte[] stripInvalid(byte[] sArray) {
        byte[] base64 = new byte[sArray.length];
        int bPos = 0;
        for (int i = 0; i < sArray.length; i++) {
            if (isBase64Byte(sArray[i])) {
                base64[bPos++] = sArray[i];
            }
        }
        byte[] strippedBase64 = new byte[bPos];
        System.arraycopy(base64, 0, strippedBase64, 0, bPos);
        return strippedBase64;
    }

    public static byte[] encode(byte[] binaryData) {
        return encodeWithLineBreaks(binaryData, false);
    }

    public static byte[] encodeSimple(byte[] binaryData) {
        return encodeWithLineBreaks(binaryData, false);
    }

    public static byte[] encodeWithLineBreaks(byte[] data, boolean sendLineBreaks) {
        // 5 input bytes are 40 bits, one full 24-bit group with 16 left over, so 2 groups of 4
        // characters give 8 bytes before any breaks.
        int byteNumber = data.length * 8;
        int remainderNumber = byteNumber % 24;
        int iterations = byteNumber / 24;
        int outputDataSize;
        if (remainderNumber != 0) {
            outputDataSize = (iterations + 1) * 4;
        } else {
            outputDataSize = (iterations) * 4;
        }
        int linesNumber = 0;
        if (sendLineBreaks) {
            if (lineSeparator.length == 0) {
                linesNumber = 0;
            } else {
                // One separator is reserved per started 76-character line, e.g. 100 characters
                // give 2 lines and 4 extra bytes.
                linesNumber = (int) Math.ceil(outputDataSize / 76.0f);
            }

            outputDataSize += lineSeparator.length * linesNumber;
        }
        byte[] outputData = new byte[outputDataSize];

        int b1 = 0;
        int b2 = 0;
        int b3 = 0;

        byte value1 = 0;
        byte value2 = 0;
        byte value3 = 0;

        int lineOutputDataEnd = 76;
        int lineOutputDataNumber = 0;
        int outputCounter = 0;

        int counter = 0;
        for (; counter < iterations; ++counter) {
            b1 = data[counter * 3];
            b2 = data[counter * 3 + 1];
            b3 = data[counter * 3 + 2];
            value1 = (byte) (b2 & 0xf);
            value2 = (byte) (b1 & 0x3);
            // 负数字节右移后清除符号扩展的高位
            byte c1 = (byte) ((b1 & ~0x7f) != 0 ? (b1 >> 2) ^ 0xc0 : b1 >> 2);
            byte c2 = (byte) ((b2 & ~0x7f) != 0 ? (b2 >> 4) ^ 0xf0 : b2 >> 4);
            value3 = (byte) ((b3 & ~0x7f) != 0 ? (b3 >> 6) ^ 0xfc : b3 >> 6);
            outputData[outputCounter] = encodeTable[c1];
            outputData[outputCounter + 1] = encodeTable[c2 | (value2 << 4)];
            outputData[outputCounter + 2] = encodeTable[(value1 << 2) | value3];
            outputData[outputCounter + 3] = encodeTable[b3 & 0x3f];
            outputCounter += 4;
            if (sendLineBreaks && outputCounter == lineOutputDataEnd) {
                System.arraycopy(lineSeparator, 0, outputData, outputCounter, lineSeparator.length);
                lineOutputDataNumber++;
                // The next break counts the separators already written: with CRLF the first break
                // is at 76 and the second at 2 + 152 = 154.
                lineOutputDataEnd = lineSeparator.length * lineOutputDataNumber + (lineOutputDataNumber + 1) * 76;
                outputCounter += lineSeparator.length;
            }
        }
        if (remainderNumber == 8) {
            b1 = data[counter * 3];
            value2 = (byte) (b1 & 0x3);
            byte c1 = (byte) ((b1 & ~0x7f) != 0 ? (b1 >> 2) ^ 0xc0 : b1 >> 2);
            outputData[outputCounter] = encodeTable[c1];
            outputData[outputCounter + 1] = encodeTable[(value2 << 4)];
            outputData[outputCounter + 2] = 61;
            outputCounter = outputCounter + 3;
            outputData[outputCounter] = 61;
        } else if (remainderNumber == 16) {
            b1 = data[counter * 3];
            b2 = data[counter * 3 + 1];
            value1 = (byte) (b2 & 0xf);
            value2 = (byte) (b1 & 0x3);
            byte c1 = (byte) ((b1 & ~0x7f) != 0 ? (b1 >> 2) ^ 0xc0 : b1 >> 2);
            byte c2 = (byte) ((b2 & ~0x7f) != 0 ? (b2 >> 4) ^ 0xf0 : b2 >> 4);
            outputData[outputCounter] = encodeTable[c1];
            outputData[outputCounter + 1] = encodeTable[c2 | (value2 << 4)];
            outputData[outputCounter + 2] = encodeTable[(value1 << 2)];
            outputCounter = outputCounter + 3;
            outputData[outputCounter] = 61;
        }
        // A last line shorter than 76 characters got no break in the loop, so its reserved
        // separator goes at the very end.
        if (sendLineBreaks && lineOutputDataNumber < linesNumber) {
            System.arraycopy(lineSeparator, 0, outputData, outputDataSize - lineSeparator.length, lineSeparator.length);
        }
        return outputData;
    }

    private static boolean isBase64Byte(byte Value) {
        if (Value == (byte) 61) {
            return true;
        }
        if (Value < 0) {
            return false;
        }
        if (decodeTable[Value] == (byte) -1) {
            return false;
        }
        return true;
    }
}
