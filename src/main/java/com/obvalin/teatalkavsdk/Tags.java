/*
 * Singleton wrapper for tag operations. Create, rename, delete and member changes are sent as
 * messages built by TagBroker, carrying the self contact's user id. Queries go through the
 * application's tag manager and AIDL manager, and load_tags hands its result to a LoadTagResult
 * callback.
 */
package com.obvalin.teatalkavsdk;

import com.dalnetix.cinclient.brokers.TagBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.TagOperate;
import com.obvalin.teatalk.model.sync.TContact;

import java.util.ArrayList;
import java.util.List;

public class Tags {
	private static Tags tags = new Tags();
	
	private Tags() {
		
	}
	
	public static Tags inst() {
		return tags;
	}
	
	public void create_tag(String tag_name, List<TContact> tag_contact) {
		ArrayList<Long> members = new ArrayList<Long>();
		// Contacts whose user id is zero or negative are left out; if none remain, the create
		// message is still sent with an empty member list.
		for (TContact c : tag_contact) {
			if (c.getUserId() > 0) {
				members.add(c.getUserId());
			}
		}

		Trace.F(tag_name + " " + members.toString());
		TContact self = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext
				.getInstance()
				.getAidlManager()
				.sendCinMessage(
						TagBroker.createTag(tag_name, self.getUserId(),
								members));
	}
	
	public void deleteTagById(long tagId) {
		TContact self = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext.getInstance().getAidlManager()
				.sendCinMessage(TagBroker.deleteTag(tagId, self.getUserId()));
	}
	
	public List<TContact> getDetailTagMemebers(List<TContact> all_contacts) {
		// An empty input is returned as the same list instance, without asking the tag manager.
		if (!all_contacts.isEmpty()) {
			return RCSAppContext.getInstance().getTagManager().getTagMembes(all_contacts);
		} else {
			return all_contacts;			
		}
	}
	
	public List<TContact> getTagMembers(RCSTag tag) {
		// A null tag is logged and gives a fresh empty list.
		if (tag == null) {
			Trace.F("参数错误");
			return new ArrayList<TContact>();
		}
		return RCSAppContext.getInstance().getTagManager().getTagMembersByTagId(tag.tagId);
	}
	
	public List<RCSTag> getTagsByUid(long userID) {
		long[] tag_ids = RCSAppContext.getInstance().getAidlManager().getTagByUserId(userID);
		// When the user has no tag ids, an empty list is returned without a tag manager lookup;
		// otherwise the primitive array is boxed into a List<Long> for getTagsByIds.
		if (tag_ids.length == 0) {
			return new ArrayList<RCSTag>();
		}
		List<Long> t_id = new ArrayList<Long>();
		for (long id : tag_ids) {
			t_id.add(id);
		}
		return RCSAppContext.getInstance().getTagManager().getTagsByIds(t_id);
	}
	
	public void load_tags(final LoadTagResult result) {
		// A null callback means nothing is loaded.
		if (null == result) {
			return;
		}
		Trace.F();
		RCSAppContext.getInstance().getTagManager().safeLoadTag(result);
	}
	
	public void modifyTagName(long tag_id, String tag_name) {
		TContact self = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext.getInstance().getAidlManager()
				.sendCinMessage(TagBroker.modifyTagName(tag_name, tag_id, self.getUserId()));
	}
	
	public void operateTagMembers(List<TagOperate> ops) {
		// An empty operation list sends no message.
		if (ops.isEmpty()) {
			return;
		}
		TContact self = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext
				.getInstance()
				.getAidlManager()
				.sendCinMessage(
						TagBroker.operateTagUser(self.getUserId(), ops));
	}

	/**
	 * Receives the tag list that load_tags passes to the tag manager's safeLoadTag.
	 */
	public interface LoadTagResult {
		public void onTagList(List<RCSTag> tag_list);
	}
}
