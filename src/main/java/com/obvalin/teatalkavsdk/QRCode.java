/*
 * Defines the byte values for QR code types and reads fields from a QR code string by passing each
 * call to QRCodeUtil. isMyChinnel decides whether a code's channel value matches this install's
 * channel id from UserAccountDAO, with rules chosen by two SDKProfile flags.
 */
package com.obvalin.teatalkavsdk;

import com.dalnetix.cinclient.QRCodeUtil;
import com.obvalin.teatalk.database.dao.UserAccountDAO;

public class QRCode
{
    public static final byte QR_TYPE_UNKNOWN = 0;
    public static final byte QR_TYPE_REG = 1;
    public static final byte QR_TYPE_USER = 16;
    public static final byte QR_TYPE_GROUP = 17;
    public static final byte QR_TYPE_PUBLIC = 18;
    public static final byte QR_TYPE_ORGANIZE = 19;//邀请群进群

    public static final byte QR_TYPE_WEBIM = 32;

    public static byte getQRType(String code)
    {
        return QRCodeUtil.getQRType(code);
    }

    public static long getIdFromCode(String code)
    {
        return QRCodeUtil.getIdFromCode(code);
    }

    public static String getUserNameFromCode(String code)
    {
        return QRCodeUtil.getUserNameFromCode(code);
    }


    public static long getSourceIdFromCode(String code)
    {
        return QRCodeUtil.getSourceIdFromCode(code);
    }

    public static String getChinnel(String code)
    {
        return QRCodeUtil.getChinnel(code);
    }

    public static boolean isMyChinnel(String code)
    {
        String channels = QRCodeUtil.getChinnel(code);

        // A null channel value falls through to the final true, so codes without a channel match
        // every install.
        if( channels != null )
        {
            // When isZhaoHang is true and isShouJiYinHang is false, an empty channel entry also
            // counts as a match.
            if( SDKProfile.inst().isZhaoHang() && !SDKProfile.inst().isShouJiYinHang() )
            {
                if(channels.contains(","))
                {
                    // split drops trailing empty strings. For example, "a,,b" gives ["a", "", "b"]
                    // and matches through the empty entry, but "a," gives only ["a"].
                    String[] chanels = channels.split(",");
                    for (int i = 0; i < chanels.length; i++)
                    {
                        if(chanels[i].equals(UserAccountDAO.getChannelID()) || chanels[i].equals(""))
                        {
                            return true;
                        }
                    }
                    return false;
                }

                else if(!channels.equals(UserAccountDAO.getChannelID()) && !channels.equals(""))
                {
                    // A single value matches only when it equals the local channel id or is empty.
                    return false;
                }
            }
            else
            {
                if(channels.contains(","))//par '1','2'
                {
                    // In other profiles only an exact entry matches. For example, "a,b" with local
                    // channel "b" gives true.
                    String[] chanels = channels.split(",");
                    for (int i = 0; i < chanels.length; i++)
                    {
                        if(chanels[i].equals(UserAccountDAO.getChannelID()))
                        {
                            return true;
                        }

                    }
                    return false;
                }

                else if(!channels.equals(UserAccountDAO.getChannelID()))
                {
                    return false;
                }
            }
        }
        // Reached for a null channel or a single value that matched.
        return true;
    }
    
    
	public static String getChannelIDFromCode(String code)
    {
        return QRCodeUtil.getChannelIdFromCode(code);
    }
}
