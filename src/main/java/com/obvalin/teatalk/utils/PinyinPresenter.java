package com.obvalin.teatalk.utils;

import com.obvalin.teatalk.model.social.SocialContactNotify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** Sorts contacts the way the contact lists show them: by the pinyin of their names, names not starting with a letter last. */
public class PinyinPresenter {

	public ArrayList<SocialContactNotify> getSortAllList(ArrayList<SocialContactNotify> list) {
		ArrayList<SocialContactNotify> sorted = new ArrayList<SocialContactNotify>(list);
		Collections.sort(sorted, new Comparator<SocialContactNotify>() {
			@Override
			public int compare(SocialContactNotify a, SocialContactNotify b) {
				String pa = key(a);
				String pb = key(b);
				boolean la = pa.length() > 0 && Character.isLetter(pa.charAt(0));
				boolean lb = pb.length() > 0 && Character.isLetter(pb.charAt(0));
				if (la != lb) {
					return la ? -1 : 1;
				}
				return pa.compareTo(pb);
			}
		});
		return sorted;
	}

	private static String key(SocialContactNotify n) {
		String name = n.rcsContact != null && n.rcsContact.getDisplayName() != null ? n.rcsContact.getDisplayName()
				: n.rcsName;
		return name == null ? "" : PinyinUtils.getPingYin(name).toLowerCase();
	}
}
