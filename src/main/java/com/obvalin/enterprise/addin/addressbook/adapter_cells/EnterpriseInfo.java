package com.obvalin.enterprise.addin.addressbook.adapter_cells;

import java.io.Serializable;

/** The enterprise card of a person. */
public class EnterpriseInfo implements Serializable {
	public long userId;
	public String name;
	public String gender;
	public String mobile;
	public String email;
	public String department;
	public String duty;
	public String company;

	public EnterpriseInfo(long userId, String name, String gender, String mobile, String email, String department,
			String duty, String company) {
		this.userId = userId;
		this.name = name;
		this.gender = gender;
		this.mobile = mobile;
		this.email = email;
		this.department = department;
		this.duty = duty;
		this.company = company;
	}
}
