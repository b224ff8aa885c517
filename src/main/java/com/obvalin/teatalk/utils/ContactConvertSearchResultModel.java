package com.obvalin.teatalk.utils;

import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.teatalk.model.ContactItemViewModel;

import java.util.ArrayList;
import java.util.List;

/** Turns address book rows into rows of the contact search list. */
public class ContactConvertSearchResultModel {

	/** People of the enterprise address book (departments are left out). */
	public static List<ContactItemViewModel> convertEnterprise(List<view_pair> pairs) {
		List<ContactItemViewModel> list = new ArrayList<ContactItemViewModel>();
		if (pairs == null) {
			return list;
		}
		for (view_pair p : pairs) {
			if (p.getDep() != 3) {
				continue;
			}
			String pinyin = p.getPinyin() != null ? p.getPinyin() : PinyinUtils.getPingYin(p.getName());
			list.add(new ContactItemViewModel(p.getName(), p.getMobile(), pinyin, pinyin, p.getID(), -1,
					ContactItemViewModel.TYPE_ENTERPRISE, p.getPhotoPath(), p.getMood(), 0, null, false));
		}
		return list;
	}
}
