/*
 * Serializable bean describing one node of the enterprise address book, which can be an employee
 * or a department as flagged by isDep. It holds only fields with plain getters and setters and no
 * validation, so null or any string is stored as given. Apart from isLeaf, orderNumber and level,
 * fields start as null or false. toString prints a short summary for logs.
 */
package com.obvalin.teatalkavsdk;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping fields changes it and stops older serialized instances from being read
 * back.
 */
public class Employee implements Serializable {
	private String sipID; 		// 员工SipID
	private String name; 		// 员工姓名
	private String email; 		// 员工电子邮箱
	private String telPhone; 	// 员工号码
	private String pgmId;		// 员工Planmodel的ID
	private String photoPath; 	// 员工头像路径
	private String markID; 		// 员工标记ID
	private String pinyin;		// 员工拼音
	private String duty; 		// 员工职务
	/**
	 * Kept as a string rather than a boolean, so callers compare against "1" or "0"; a new node
	 * starts at "0".
	 */
	private String isLeaf="0"; 		// 员工是否是部门最后一个节点 1是，0否

	/**
	 * A node whose order number is never set keeps 999999 rather than 0.
	 */
	private int orderNumber = 999999; // 员工顺序号
	private String deptVersion; 	// 部门信息版本
	private String empVersion; 		// 员工信息版本
	private String photoCRC; 		// 员工头像CRC
	private boolean isOpen;			// 员工所在组/部门 是否被打开
	private boolean hasUpdate;		// 是否有更新
	private boolean hasPermit;		// 是否有权限
	private boolean isDep;			// 是否部门
	private String departPath; 		// 部门路径
	private String parentID;	// 所在部门/父亲部门ID
	private String parentName;  // 所在部门/父亲名字
	/**
	 * Stays 0 for any node that never gets setLevel.
	 */
	private int level=0;			// 表示部门根节点level，每一层级依次。

	/**
	 * 部门路径
	 */
	public String getDepartPath()
	{
		return departPath;
	}

	public String getDeptVersion()
	{
		return deptVersion;
	}

	public String getDuty()
	{
		return duty;
	}

	public String getEmail()
	{
		return email;
	}

	public String getEmpVersion()
	{
		return empVersion;
	}

	public String getIsLeaf()
	{
		return isLeaf;
	}

	public int getLevel()
	{
		return level;
	}

	/**
	 * 员工标记ID
	 */
	public String getMarkID()
	{
		return markID;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * 组织顺序号
	 */
	public int getOrderNumber()
	{
		return orderNumber;
	}

	/**
	 * 父亲ID
	 */
	public String getParentID()
	{
		return parentID;
	}

	/**
	 * 父组织名字
	 */
	public String getParentName()
	{
		return parentName;
	}

	public String getPgmId()
	{
		return pgmId;
	}

	/**
	 * 头像验证码
	 */
	public String getPhotoCRC()
	{
		return photoCRC;
	}

	/**
	 * 头像路径
	 */
	public String getPhotoPath()
	{
		return photoPath;
	}

	public String getPinyin()
	{
		return pinyin;
	}

	public String getSipID()
	{
		return sipID;
	}


	public String getTelPhone()
	{
		return telPhone;
	}

	/**
	 * Boolean getters follow the bean style is<Name>, so hasPermit and hasUpdate are read through
	 * isHasPermit and isHasUpdate, and isDep and isOpen pair with setDep and setOpen.
	 */
	public boolean isDep()
	{
		return isDep;
	}

	public boolean isHasPermit()
	{
		return hasPermit;
	}

	public boolean isHasUpdate()
	{
		return hasUpdate;
	}

	public boolean isOpen()
	{
		return isOpen;
	}

	public void setDep(boolean isDep)
	{
		this.isDep = isDep;
	}

	public void setDepartPath(String departPath)
	{
		this.departPath = departPath;
	}

	public void setDeptVersion(String deptVersion)
	{
		this.deptVersion = deptVersion;
	}

	public void setDuty(String duty)
	{
		this.duty = duty;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setEmpVersion(String empVersion)
	{
		this.empVersion = empVersion;
	}

	public void setHasPermit(boolean hasPermit)
	{
		this.hasPermit = hasPermit;
	}

	public void setHasUpdate(boolean hasUpdate)
	{
		this.hasUpdate = hasUpdate;
	}

	/**
	 * Any string is accepted; nothing here restricts the value to "1" or "0".
	 */
	public void setIsLeaf(String isLeaf)
	{
		this.isLeaf = isLeaf;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setMarkID(String markID)
	{
		this.markID = markID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOpen(boolean isOpen)
	{
		this.isOpen = isOpen;
	}

	public void setOrderNumber(int orderNumber)
	{
		this.orderNumber = orderNumber;
	}

	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	public void setPgmId(String pgmId)
	{
		this.pgmId = pgmId;
	}

	public void setPhotoCRC(String photoCRC)
	{
		this.photoCRC = photoCRC;
	}

	public void setPhotoPath(String photoPath)
	{
		this.photoPath = photoPath;
	}

	public void setPinyin(String pinyin)
	{
		this.pinyin = pinyin;
	}

	public void setSipID(String sipID)
	{
		this.sipID = sipID;
	}

	public void setTelPhone(String telPhone)
	{
		this.telPhone = telPhone;
	}
	/**
	 * Includes only name, sipID, telPhone, markID (labelled ID) and duty; department fields,
	 * versions and photo data are left out.
	 */
	@Override
	public String toString()
	{
		return "Employee [name=" + name + ", sipID=" + sipID + ", telPhone="
				+ telPhone + ", ID=" + markID + ", duty=" + duty + "]";
	}

}
