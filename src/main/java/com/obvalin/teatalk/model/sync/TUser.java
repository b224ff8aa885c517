/*
 * Holds one contact's profile and turns it to and from CinMessage header lists, keyed by numeric
 * header types. Server cards are parsed by the parseRcsCardFromServer overloads, which use tags 64
 * to 70, 80 to 119 and -128. The local cache is read by parseFromFile, which matches the layout
 * written by toMessageForFile: tags 1 to 13 for core and local state, then the same 80 to 119 and
 * -128 card tags. seveToFile writes the server-style tag layout instead. The display accessors
 * build a name and pinyin from the parsed fields, and cache the pinyin in fields that the cache
 * format also stores.
 */
package com.obvalin.teatalk.model.sync;

import android.text.TextUtils;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.enterprise.addin.log.Trace;

import app.common.util.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ContactDisplayable by mapping its accessors onto fields: getContactId is userId,
 * getPortraitId is portraitCrc and getType is contactType.
 */
public class TUser implements ContactDisplayable
{
    /**
     * Read from tag 64 in server cards and tag 1 in the cache; getDisplayName falls back to it
     * when both name and phone are empty.
     */
    private long userId;
    private String phoneNumber;
    private String name;
    private String pinyin;
    private int contactType;
    private int gender;
    private long version;
    private String mood;
    /**
     * Cached pinyin of the upper-cased display name, filled lazily by getSearchPinyin and stored
     * in the cache under tag 13.
     */
    private String searchPinyin;
    private int expression;
    private String portraitCrc;
    private String qrCode;
    private boolean isBlack = false; // 是否是黑名单
    /**
     * A single raw byte taken from the first byte of a tag -128 header; its values are not
     * interpreted in this class.
     */
    private byte onLineStatus;

    /**
     * e-mail地址
     */
    private String email;
    /**
     * 邮寄地址
     */
    private String mailAddr;

    /**
     * 邮编
     */
    private String mailCode;

    /**
     * 外部系统用户ID
     */
    private String extSystemId;

    /**
     * 真实姓名
     */
    private String realname;

    /**
     * 外部系统用户e-mail 地址
     */
    private String extSystemEmail;

    /**
     * 个人账号
     */
    private String acount;

    /**
     * 用户类型
     */
    private String userType;

    /**
     * 等级
     */
    private long userLevel;

    /**
     * 工号
     */
    private String usernum;

    /**
     * 备注信息
     */
    private String remark;

    /**
     * 证件类型
     */
    private String cardType;

    /**
     * 证件号码
     */
    private String cardnum;

    /**
     * 联系地址
     */
    private String address;

    /**
     * 标签
     */

    private List<String> label = new ArrayList<String>();

    /**
     * 自定义数据1
     */
    private String ext_01;

    /**
     * 自定义数据2
     */
    private String ext_02;

    /**
     * 自定义数据3
     */
    private String ext_03;

    /**
     * 自定义数据4
     */
    private String ext_04;

    /**
     * 自定义数据5
     */
    private String ext_05;

    /**
     * 公司
     */
    private String company;

    /**
     * 部门
     */
    private String departmentInfo;

    /**
     * 职位
     */
    private String position;

    /**
     * 地理位置
     */
    private String geogPosInfo;
    
    public String getAddress()
    {
        return address;
    }

    public String getAcount()
    {
        return acount;
    }

    public String getCompany()
    {
        return company;
    }

    public String getCardType()
    {
        return cardType;
    }

    public String getCardnum()
    {
        return cardnum;
    }

    public String getDepartmentInfo()
    {
        return departmentInfo;
    }

    public String getExt_01()
    {
        return ext_01;
    }

    public String getExt_02()
    {
        return ext_02;
    }

    public String getExt_03()
    {
        return ext_03;
    }

    public String getExt_04()
    {
        return ext_04;
    }

    public String getExt_05()
    {
        return ext_05;
    }

    public String getExtSystemEmail()
    {
        return extSystemEmail;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers show up in later
     * serialisation.
     */
    public List<String> getLabel()
    {
        return label;
    }

    public String getMailAddr()
    {
        return mailAddr;
    }

    public String getMailCode()
    {
        return mailCode;
    }

    public String getPortraitCrc()
    {
        return portraitCrc;
    }

    public String getPosition()
    {
        return position;
    }

    public String getRealname()
    {
        return realname;
    }

    public String getUserType()
    {
        return userType;
    }

    public String getUsernum()
    {
        return usernum;
    }

    public void setAcount(String acount)
    {
        this.acount = acount;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public void setCardType(String cardType)
    {
        this.cardType = cardType;
    }

    public void setCardnum(String cardnum)
    {
        this.cardnum = cardnum;
    }

    public void setDepartmentInfo(String departmentInfo)
    {
        this.departmentInfo = departmentInfo;
    }

    public String getGeogPosInfo()
    {
        return geogPosInfo;
    }

    public void setExt_01(String ext_01)
    {
        this.ext_01 = ext_01;
    }

    public void setExt_02(String ext_02)
    {
        this.ext_02 = ext_02;
    }

    public void setExt_03(String ext_03)
    {
        this.ext_03 = ext_03;
    }

    public void setExt_04(String ext_04)
    {
        this.ext_04 = ext_04;
    }

    public void setExt_05(String ext_05)
    {
        this.ext_05 = ext_05;
    }

    public void setExtSystemEmail(String extSystemEmail)
    {
        this.extSystemEmail = extSystemEmail;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Replaces the list that the parse methods append tag 104 values to, so labels parsed
     * afterwards go into the list passed here.
     */
    public void setLabel(List<String> label)
    {
        this.label = label;
    }

    public void setMailAddr(String mailAddr)
    {
        this.mailAddr = mailAddr;
    }

    public void setMailCode(String mailCode)
    {
        this.mailCode = mailCode;
    }

    public void setPortraitCrc(String portraitCrc)
    {
        this.portraitCrc = portraitCrc;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public void setGeogPosInfo(String geogPosInfo)
    {
        this.geogPosInfo = geogPosInfo;
    }

    public void setRealname(String s)
    {
        realname = s;
    }

    public void setUserType(String userType)
    {
        this.userType = userType;
    }

    public void setUsernum(String usernum)
    {
        this.usernum = usernum;
    }

    public String getExtSystemId()
    {
        return extSystemId;
    }

    public void setExtSystemId(String extSystemId)
    {
        this.extSystemId = extSystemId;
    }

    public long getUserId()
    {
        return userId;
    }

    public long getUserLevel()
    {
        return userLevel;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setUserLevel(long userLevel)
    {
        this.userLevel = userLevel;
    }

    public String getQrCode()
    {
        return qrCode;
    }

    public void setQrCode(String qrCode)
    {
        this.qrCode = qrCode;
    }
    /**
     * A contact is shown only when it is not blacklisted.
     */
    @Override
    public boolean isDisplay()
    {
        return !isBlack;
    }
    public boolean isBlack()
    {
        return isBlack;
    }

    public void setBlack(boolean isBlack)
    {
        this.isBlack = isBlack;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    /**
     * Picks the first non-empty of name, then phoneNumber, then the decimal userId. The last step
     * always yields text, so the result is never null; for example, a userId of 42 with no name or
     * phone gives "42".
     */
    @Override
    public String getDisplayName()
    {
        if (!TextUtils.isEmpty(name))
        {
            return name;
        }
        else if (!TextUtils.isEmpty(phoneNumber))
        {
            return phoneNumber;
        }
        else
        {
            return String.valueOf(userId);
        }
    }

    public String getMood()
    {
        return mood;
    }

    public int getExpression()
    {
        return expression;
    }

    public void setExpression(int expression)
    {
        this.expression = expression;
    }

    public String getName()
    {
        return name;
    }

    public String getEMail()
    {
        return email;
    }
    public int getContactType()
    {
        return contactType;
    }

    public void setPhoneNumber(String s)
    {
        phoneNumber = s;
    }

    public void setEMail(String email)
    {
        this.email = email;
    }
    public void setMood(String s)
    {
        mood = s;
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setContactType(int i)
    {
        contactType = i;
    }

    public long getVersion()
    {
        return version;
    }

    public void setVersion(long l)
    {
        version = l;
    }

    /**
     * Caches the converted display name in pinyin on first use. A value loaded from the cache (tag
     * 12) or set through setPinyin is returned without conversion.
     */
    @Override
    public String getPinyin()
    {
        if (pinyin == null)
        {
            pinyin = PinyinConverter.getInstance().toPinyin(getDisplayName());
        }
        // An empty conversion result is replaced by the phone number. If the phone is also null,
        // pinyin stays null and conversion runs again on the next call.
        if(TextUtils.isEmpty(pinyin)){
            pinyin=getPhoneNumber();
        }
        return pinyin;
    }

    public void setPinyin(String pinyin)
    {
        this.pinyin = pinyin;
    }

    public int getGender()
    {
        return gender;
    }

    public void setGender(int gender)
    {
        this.gender = gender;
    }

    /**
     * Same lazy caching as getPinyin, but the display name is upper-cased before conversion, so
     * the search form can differ from the pinyin form in case.
     */
    @Override
    public String getSearchPinyin()
    {
        if (searchPinyin == null && getDisplayName()!=null)
        {
            searchPinyin = PinyinConverter.getInstance().toPinyin(getDisplayName().toUpperCase());
        }
        // Falls back to the phone number when the conversion gives an empty result, and also when
        // an empty string was stored earlier.
        if(TextUtils.isEmpty(searchPinyin)){
            searchPinyin=getPhoneNumber();
        }
        return searchPinyin;
    }

    public void setSearchPinyin(String s)
    {
        searchPinyin = s;
    }

    /**
     * The contact id exposed to ContactDisplayable is the user id itself.
     */
    @Override
    public long getContactId()
    {
        return userId;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    @Override
    public String getPortraitId()
    {
        return portraitCrc;
    }

    @Override
    public int getType()
    {
        return contactType;
    }

    /**
     * Writes the same field as setContactType.
     */
    public void setType(int type)
    {
        this.contactType=type;
    }
    public byte getOnLineStatus()
    {
        return onLineStatus;
    }

    public void setOnLineStatus(byte onLineStatus)
    {
        this.onLineStatus = onLineStatus;
    }

	/**
	 * 串数据转成用户对象
	 */
	public void parseRcsCardFromServer(byte[] data, String countyCode) {
		// Each header is handled by its type; types with no case are skipped without error. Later
		// headers of the same type overwrite earlier ones, except tag 104.
		CinMessage msg = CinMessageReader.parse(data);
		for (CinHeader cinHeader : msg.getHeaders()) {
			switch (cinHeader.getType()) {
			case 65:
				// The country code is stripped only when the number starts with it. For example,
				// countyCode "86" turns "86123456" into "123456", while "123456" is left as it is.
				// An empty countyCode matches at index 0 and removes nothing.
				phoneNumber = cinHeader.getString();
				// 去掉号码开头的国家码
				if (countyCode != null && phoneNumber.indexOf(countyCode) == 0) {
					phoneNumber = phoneNumber.substring(countyCode.length());
				}
				break;
			case 66:
				name = cinHeader.getString();
				break;
			case 67:
				mood = cinHeader.getString();
				break;
			case 68:
				// The 64-bit header value is narrowed with a cast, so only its low 32 bits are
				// kept.
				expression = (int) cinHeader.getInt64();
				break;
			case 69:
				gender = (int) cinHeader.getInt64();
				break;
			case 70:
				portraitCrc = cinHeader.getString();
				break;
			case 85:
				email = cinHeader.getString();
				break;
			case 86:
				mailAddr = cinHeader.getString();
				break;
			case 87:
				mailCode = cinHeader.getString();
				break;
			case 80:
				extSystemId = cinHeader.getString();
				break;
			case 88:
				realname = cinHeader.getString();
				break;
			case 89:
				extSystemEmail = cinHeader.getString();
				break;
			case 96:
				acount = cinHeader.getString();
				break;
			case 97:
				userType = cinHeader.getString();
				break;
			case 98:
				userLevel = cinHeader.getInt64();
				break;
			case 99:
				usernum = cinHeader.getString();
				break;
			case 100:
				remark = cinHeader.getString();
				break;
			case 101:
				cardType = cinHeader.getString();
				break;
			case 102:
				cardnum = cinHeader.getString();
				break;
			case 103:
				address = cinHeader.getString();
				break;
			case 104:
				// Labels are appended, not replaced. Parsing a second card into the same object
				// keeps the labels from the first.
				label.add(cinHeader.getString());
				break;
			case 105:
				ext_01 = cinHeader.getString();
				break;
			case 112:
				ext_02 = cinHeader.getString();
				break;
			case 113:
				ext_03 = cinHeader.getString();
				break;
			case 114:
				ext_04 = cinHeader.getString();
				break;
			case 115:
				ext_05 = cinHeader.getString();
				break;
			case 116:
				company = cinHeader.getString();
				break;
			case 117:
				departmentInfo = cinHeader.getString();
				break;
			case 118:
				position = cinHeader.getString();
				break;
			case 119:
				geogPosInfo = cinHeader.getString();
				break;
			// Only the first byte of the header value is kept as the online status.
			case -128:
				onLineStatus = cinHeader.getValue()[0];
				break;
			}
		}
	}
	
	/**
	 * 串数据转成用户对象
	 */
	public void parseRcsCardFromServer(byte[] data) {
		// Same mapping as the overload that takes a country code, plus tag 64 for userId. The
		// phone number is kept exactly as received, without stripping any prefix.
		CinMessage msg = CinMessageReader.parse(data);
		// Only the event is logged, not the personal fields in the message.
		Trace.T("get card");
		for (CinHeader cinHeader : msg.getHeaders()) {
			switch (cinHeader.getType()) {
			case 64:
				userId = cinHeader.getInt64();
				break;
			case 65:
				phoneNumber = cinHeader.getString();
				break;
			case 66:
				name = cinHeader.getString();
				break;
			case 67:
				mood = cinHeader.getString();
				break;
			case 68:
				expression = (int) cinHeader.getInt64();
				break;
			case 69:
				gender = (int) cinHeader.getInt64();
				break;
			case 70:
				portraitCrc = cinHeader.getString();
				break;
			case 85:				
				email = cinHeader.getString();
				break;
			case 86:
				mailAddr = cinHeader.getString();
				break;
			case 87:
				mailCode = cinHeader.getString();
				break;
			case 80:
				extSystemId = cinHeader.getString();
				break;
			case 88:
				realname = cinHeader.getString();
				break;
			case 89:
				extSystemEmail = cinHeader.getString();
				break;
			case 96:
				acount = cinHeader.getString();
				break;
			case 97:
				userType = cinHeader.getString();
				break;
			case 98:
				userLevel = cinHeader.getInt64();
				break;
			case 99:
				usernum = cinHeader.getString();
				break;
			case 100:
				remark = cinHeader.getString();
				break;
			case 101:
				cardType = cinHeader.getString();
				break;
			case 102:
				cardnum = cinHeader.getString();
				break;
			case 103:
				address = cinHeader.getString();
				break;
			case 104:
				// Each tag 104 header adds one label, which mirrors the one-header-per-label loop
				// in seveToFile.
				label.add(cinHeader.getString());
				break;
			case 105:
				ext_01 = cinHeader.getString();
				break;
			case 112:
				ext_02 = cinHeader.getString();
				break;
			case 113:
				ext_03 = cinHeader.getString();
				break;
			case 114:
				ext_04 = cinHeader.getString();
				break;
			case 115:
				ext_05 = cinHeader.getString();
				break;
			case 116:
				company = cinHeader.getString();
				break;
			case 117:
				departmentInfo = cinHeader.getString();
				break;
			case 118:
				position = cinHeader.getString();
				break;
			case 119:
				geogPosInfo = cinHeader.getString();
				break;
			case -128:
				onLineStatus = cinHeader.getValue()[0];
				break;
			}
		}
	}
	
	/**
	 * 本地缓存，串数据转成用户对象
	 */
	public void parseFromFile(CinMessage msg) {
		// Reads the layout written by toMessageForFile. Core fields use tags 1 to 13, and card
		// fields reuse the server tags from 80 upward. Pinyin and searchPinyin are restored
		// directly, so their getters skip conversion.
		for (CinHeader header : msg.getHeaders()) {
			switch (header.getType()) {
			case -128:
				onLineStatus = header.getValue()[0];
				break;
			case 1:
				userId = header.getInt64();
				break;
			case 2:
				phoneNumber = header.getString();
				break;
			case 9:
				name = header.getString();
				break;
			case 5:
				mood = header.getString();
				break;
			case 4:
				expression = (int) header.getInt64();
				break;
			case 3:
				gender = (int) header.getInt64();
				break;
			case 6:
				portraitCrc = header.getString();
				break;
			// Any stored value other than 0 counts as not blacklisted, not only 1.
			case 8:
				// 0:黑名单 1:非黑名单
				long l = header.getInt64();
				isBlack = l==0L ? true:false;
				break;
			case 10:
				contactType = (int) header.getInt64();
				break;
			case 11:
				version = header.getInt64();
				break;
			case 12:
				pinyin = header.getString();
				break;
			case 13:
				searchPinyin = header.getString();
				break;
			case 7:
				qrCode = header.getString();
				break;
			case 80:
				extSystemId = header.getString();
				break;
			case 88:
				realname = header.getString();
				break;
			case 89:
				extSystemEmail = header.getString();
				break;
			case 96:
				acount = header.getString();
				break;
			case 97:
				userType = header.getString();
				break;
			case 98:
				userLevel = header.getInt64();
				break;
			case 99:
				usernum = header.getString();
				break;
			case 100:
				remark = header.getString();
				break;
			case 101:
				cardType = header.getString();
				break;
			case 102:
				cardnum = header.getString();
				break;
			case 103:
				address = header.getString();
				break;
			case 104:
				// Appends to whatever the label list already holds, in the same way as the server
				// parsers.
				label.add(header.getString());
				break;
			case 105:
				ext_01 = header.getString();
				break;
			case 112:
				ext_02 = header.getString();
				break;
			case 113:
				ext_03 = header.getString();
				break;
			case 114:
				ext_04 = header.getString();
				break;
			case 115:
				ext_05 = header.getString();
				break;
			case 116:
				company = header.getString();
				break;
			case 117:
				departmentInfo = header.getString();
				break;
			case 118:
				position = header.getString();
				break;
			case 119:
				geogPosInfo = header.getString();
				break;
			}
		}
	}

	/**
	 * 本地缓存，部分数据转成串数据来保存
	 */
	public CinMessage seveToFile() {
		// Builds a type-1 message with the server tag numbers, so its headers use the same
		// numbering that parseRcsCardFromServer switches on. Local-only state such as the
		// blacklist flag, contactType, version, qrCode and the two pinyin fields gets no header
		// here.
		CinMessage msg = new CinMessage(
				(byte) 1);
		msg.addHeader(new CinHeader((byte) 64,
				userId));
		msg.addHeader(new CinHeader((byte) 66, name));
		msg.addHeader(new CinHeader(
				(byte) 67, mood));
		msg.addHeader(new CinHeader(
				(byte) 68, expression));
		msg.addHeader(new CinHeader(
				(byte) 69, gender));
		msg.addHeader(new CinHeader(
				(byte) 70, portraitCrc));
		
		msg.addHeader(new CinHeader((byte) 65,
				phoneNumber));
		msg.addHeader(new CinHeader(
				(byte) 85, email));
		msg.addHeader(new CinHeader(
				(byte) 86, mailAddr));
		msg.addHeader(new CinHeader(
				(byte) 87, mailCode));
		msg.addHeader(new CinHeader(
				(byte) 87, mailCode));
		msg.addHeader(new CinHeader(
				(byte) 80, extSystemId));
		msg.addHeader(new CinHeader(
				(byte) 88, realname));
		msg.addHeader(new CinHeader(
				(byte) 89, extSystemEmail));
		
		msg.addHeader(new CinHeader(
				(byte) 96, acount));
		msg.addHeader(new CinHeader(
				(byte) 97, userType));
		msg.addHeader(new CinHeader(
				(byte) 98, userLevel));
		msg.addHeader(new CinHeader(
				(byte) 99, usernum));
		msg.addHeader(new CinHeader(
				(byte) 100, remark));
		msg.addHeader(new CinHeader(
				(byte) 101, cardType));
		msg.addHeader(new CinHeader(
				(byte) 102, cardnum));
		msg.addHeader(new CinHeader(
				(byte) 103, address));
		// Writes one header per label, in list order; an empty list adds no tag 104 header.
		for (String label1 : label) {
			msg.addHeader(new CinHeader((byte) 104,
					label1));
		}
		
		msg.addHeader(new CinHeader(
				(byte) 105, ext_01));
		msg.addHeader(new CinHeader(
				(byte) 112, ext_02));
		msg.addHeader(new CinHeader(
				(byte) 113, ext_03));
		msg.addHeader(new CinHeader(
				(byte) 114, ext_04));
		msg.addHeader(new CinHeader(
				(byte) 115, ext_05));
		msg.addHeader(new CinHeader(
				(byte) 116, company));
		msg.addHeader(new CinHeader(
				(byte) 117, departmentInfo));
		msg.addHeader(new CinHeader(
				(byte) 118, position));
		msg.addHeader(new CinHeader(
				(byte) 119, geogPosInfo));
		// The online status byte is written last, under the same -128 tag that all three parsers
		// read.
		msg.addHeader(new CinHeader(
				(byte) -128, onLineStatus));
		return msg;
	}

	/**
	 * 数据转CinMessage结构
	 */
	public CinMessage toMessageForFile() {
		// Builds a type-2 message whose core tags 1 to 13 match the cases in parseFromFile. The
		// blacklist flag is written as 0 for blacklisted and 1 otherwise, which parseFromFile maps
		// back.
		CinMessage cinMsg = new CinMessage(
				(byte) 2);
		// 用户ID
		cinMsg.addHeader(new CinHeader((byte) 1,
				userId));
		// 用户电话
		cinMsg.addHeader(new CinHeader((byte) 2,
				phoneNumber));
		// 用户性别
		cinMsg.addHeader(new CinHeader((byte) 3,
				gender));
		// 用户表情
		cinMsg.addHeader(new CinHeader(
				(byte) 4, expression));
		// 用户心情
		cinMsg.addHeader(new CinHeader((byte) 5, mood));
		// 头像crc
		cinMsg.addHeader(new CinHeader(
				(byte) 6, portraitCrc));
		// 名片二维码
		cinMsg.addHeader(new CinHeader((byte) 7,
				qrCode));
		// 黑名单标志 0:黑名单 1:非黑名单
		cinMsg.addHeader(new CinHeader((byte) 8,
				isBlack ? 0L : 1L));
		// 昵称
		cinMsg.addHeader(new CinHeader((byte) 9, name));
		// 好友类型
		cinMsg.addHeader(new CinHeader((byte) 10,
				contactType));
		// 版本号
		cinMsg.addHeader(new CinHeader((byte) 11,
				version));
		// 昵称或者联系人姓名的汉字拼音
		cinMsg.addHeader(new CinHeader(
				(byte) 12, pinyin));
		// The cached search pinyin is saved as it is, so after a reload getSearchPinyin returns it
		// without converting again; a null here is written as null.
		cinMsg.addHeader(new CinHeader(
				(byte) 13, searchPinyin));
		/* 以下是电子名片属性 */
		// 外部系统用户ID
		cinMsg.addHeader(new CinHeader(
				(byte) 80, extSystemId));
		// 真实姓名
		cinMsg.addHeader(new CinHeader(
				(byte) 88, realname));
		// 外部系统用户e-mail 地址
		cinMsg.addHeader(new CinHeader(
				(byte) 89, extSystemEmail));
		// 个人账号
		cinMsg.addHeader(new CinHeader(
				(byte) 96, acount));
		// 用户类型
		cinMsg.addHeader(new CinHeader(
				(byte) 97, userType));
		// 等级
		cinMsg.addHeader(new CinHeader(
				(byte) 98, userLevel));
		// 工号
		cinMsg.addHeader(new CinHeader(
				(byte) 99, usernum));
		// 备注信息
		cinMsg.addHeader(new CinHeader(
				(byte) 100, remark));
		// 证件类型
		cinMsg.addHeader(new CinHeader(
				(byte) 101, cardType));
		// 证件号码
		cinMsg.addHeader(new CinHeader(
				(byte) 102, cardnum));
		// 联系地址
		cinMsg.addHeader(new CinHeader(
				(byte) 103, address));
		// 自定义数据1
		cinMsg.addHeader(new CinHeader(
				(byte) 105, ext_01));
		// 自定义数据2
		cinMsg.addHeader(new CinHeader(
				(byte) 112, ext_02));
		// 自定义数据3
		cinMsg.addHeader(new CinHeader(
				(byte) 113, ext_03));
		// 自定义数据4
		cinMsg.addHeader(new CinHeader(
				(byte) 114, ext_04));
		// 自定义数据5
		cinMsg.addHeader(new CinHeader(
				(byte) 115, ext_05));
		// 公司
		cinMsg.addHeader(new CinHeader(
				(byte) 116, company));
		// 部门
		cinMsg.addHeader(new CinHeader(
				(byte) 117, departmentInfo));
		// 职位
		cinMsg.addHeader(new CinHeader(
				(byte) 118, position));
		// 地理位置
		cinMsg.addHeader(new CinHeader(
				(byte) 119, geogPosInfo));
		// Tag -128 stores the online status byte, read back by parseFromFile from the first byte
		// of the header value.
		cinMsg.addHeader(new CinHeader(
				(byte) -128, onLineStatus));
		return cinMsg;
	}
}
