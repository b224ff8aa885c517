package com.obvalin.enterprise.addin.addressbook.adapter_cells;

import java.io.Serializable;

/** A department: its id and name. */
public class DeptInfor implements Serializable {
	public long id;
	public String name;

	public DeptInfor(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
