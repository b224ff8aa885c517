package com.dalnetix.cintransaction.cinmessage;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * CIN消息的头字段类型
 */
@SuppressWarnings({"unused", "SpellCheckingInspection", "WeakerAccess"})
public class CinHeaderType {
    /// <summary>
    /// 未知头字段，用于解析
    /// </summary>
    public static final byte Unknown = -2;
    /// <summary>
    /// 数据体，用于解析。
    /// </summary>
    public static final byte Body = -1;
    /// <summary>
    /// 终点
    /// </summary>
    public static final byte End = 0;
    /// <summary>
    /// 发送方用户IMPU
    /// </summary>
    public static final byte From = 1;
    /// <summary>
    /// 接收方用户IMPU
    /// </summary>
    public static final byte To = 2;
    /// <summary>
    /// 会话Session标识
    /// </summary>
    public static final byte CallId = 3;
    /// <summary>
    /// 包序号
    /// </summary>
    public static final byte Csequence = 4;
    /// <summary>
    /// 消息ID
    /// </summary>
    public static final byte MessageID = 5;
    /// <summary>
    /// 服务器端日期时间
    /// </summary>
    public static final byte DateTime = 6;
    /// <summary>
    /// 令牌
    /// </summary>
    public static final byte Token = 7;
    /// <summary>
    /// 接入认证令牌请求消息密码
    /// </summary>
    public static final byte Password = 8;
    /// <summary>
    /// 请求CIN服务端不要进行SESSION判断，直接转发数据，服务端回复为true。CIN客户端不要管
    /// </summary>
    public static final byte CANNOT_FOUCS = 9;

    // Credential shares code 9 with CANNOT_FOUCS. Status and CM_STATUS share 19, and
    // Message_ROBOT_FLAG and MESSAGE_FILE_SIZE share 0x51. get() returns only one name for each of
    // these codes.
    public static final byte Credential = 9;
    /// <summary>
    /// 请求消息类型可选值：@see CinRequestType
    /// </summary>
    public static final byte Type = 10;
    /// <summary>
    /// 移动电话号码
    /// </summary>
    public static final byte MobileNo = 11;
    /// <summary>
    /// 过期时间。秒
    /// </summary>
    public static final byte Expire = 12;
    /// <summary>
    /// 事件
    /// </summary>
    public static final byte Event = 13;
    /// <summary>
    /// 请求路由选择，跳跃连线控制
    /// </summary>
    public static final byte Route = 14;
    /// <summary>
    /// 请求路由记录
    /// </summary>
    public static final byte RecordRoute = 15;
    /// <summary>
    /// 推送令牌
    /// </summary>
    public static final byte PushToken = 16;

    public static final byte Key = 18;
    /// <summary>
    /// 说明。用于回复消息中。
    /// </summary>
    public static final byte Status = 19;
    /// <summary>
    /// 状态。用于回复消息中。
    /// </summary>
    public static final byte CM_STATUS = 19;
    /// <summary>
    /// 设备令牌
    /// </summary>
    public static final byte DeviceToken = 20;
    /// <summary>
    /// 用户版本号
    /// </summary>
    public static final byte Version = 21;
    /// <summary>
    /// 该消息需要编制INDEX的序号
    /// </summary>
    public static final byte Index = 22;
    /// <summary>
    /// 用户姓名
    /// </summary>
    public static final byte Name = 23;
    /// <summary>
    /// 用户小版本号
    /// </summary>
    public static final byte SubVersion = 24;
    /// <summary>
    /// 电子邮件地址
    /// </summary>
    public static final byte Email = 25;
    /// <summary>
    /// 规定语言
    /// </summary>
    public static final byte Language = 26;
    /// <summary>
    /// 加密
    /// </summary>
    public static final byte Encrypt = 28;
    /// <summary>
    ///  频道编号
    /// </summary>
    public static final byte Channel_ID = 32;
    /// <summary>
    /// 消息频道编号
    /// </summary>
    public static final byte Message_Channel_ID = 33;
    /// <summary>
    /// 文件编号
    /// </summary>
    public static final byte PortraitId = 0x46;
    /// <summary>
    /// 系统当前时间的距当地时间的时间位
    /// </summary>
    public static final byte SysCurrentTime = 0x40;

    public static final byte Message_ROBOT_FLAG = 0x51;

    public static final byte MESSAGE_FILE_SIZE = 0x51;
    public static final byte MESSAGE_FILE_PATH = 0x52;
    public static final byte MESSAGE_FILE_ID = 0x53;
    public static final byte MESSAGE_FILE_THUMB_PATH = 0x54;
    public static final byte MESSAGE_FILE_THUMB_ID = 0x55;
    public static final byte MESSAGE_FILE_THUMB_SIZE = 0x56;

    // Negative codes (Unknown, Body, ServerData) sit outside the positive header range used on the
    // wire.
    public static final byte ServerData = -5;

    // Filled once in the static block and only read afterwards.
    private static HashMap<Byte, String> _map;

    static {
        _map = new HashMap<Byte, String>();
        try {
            // Every public field is read with getByte(null), so each must be a static byte. Any
            // other field makes getByte throw; the catch then stops the loop, and later fields are
            // missing from the map.
            Class<?> headerTypeClass = Class.forName(CinHeaderType.class.getCanonicalName());
            Field[] fs = headerTypeClass.getFields();
            _map = new HashMap<Byte, String>();
            for (Field f : fs) {
                // For a shared code the later put replaces the earlier one. getFields() does not
                // guarantee an order, so which alias wins is not fixed.
                _map.put(f.getByte(null), f.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns null for codes with no field, for example 17 or 27.
    public static String get(byte headType) {
        return _map.get(headType);
    }

}
