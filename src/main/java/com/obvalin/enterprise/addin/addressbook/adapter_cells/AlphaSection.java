package com.obvalin.enterprise.addin.addressbook.adapter_cells;

import java.io.Serializable;

/** An alphabet section of the address book list: its letter and the index of its last row. */
public class AlphaSection implements Serializable {
	public String cToken;
	public int position;

	public AlphaSection(String cToken, int position) {
		this.cToken = cToken;
		this.position = position;
	}
}
