package com.dalnetix.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for CIN data put into URLs and paths: the URL-safe alphabet ('-' and '_' instead of '+'
 * and '/'), without padding.
 */
public class CinBase64
{
    public static String encode(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * Returns null for null or for text that is not Base64 (an error page, say), which callers
     * treat like a message that does not parse.
     */
    public static byte[] decode(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            return Base64.getUrlDecoder().decode(text.trim());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static byte[] decode(ByteBuffer buffer)
    {
        if (buffer == null)
        {
            return null;
        }
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return decode(new String(bytes, StandardCharsets.US_ASCII));
    }
}
