/*
 * Holds one contact-list entry and moves it between three forms: an Android Parcel, a CinMessage
 * whose headers are typed 1 through 13, and a sortable search result. writeToParcel and CREATOR
 * must write and read the same fields in the same order. toMessage and parserFromCinMessage share
 * the same header numbering. info, sortIndex, foundWay, nameIndexs, isFavor, isActiveUser, tag and
 * the three spans are not parceled. equals and hashCode identify an entry only by id and by telnum
 * with a leading "+86" removed, and compareTo orders search hits by foundWay first, then by match
 * details.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactItemViewModel implements Parcelable,Comparable<ContactItemViewModel>{
	
	public static final Parcelable.Creator<ContactItemViewModel> CREATOR = new Parcelable.Creator<ContactItemViewModel>()
	  {
		// Reads the fields in exactly the order writeToParcel writes them, since a parcel has no
		// field names and any mismatch shifts every later value. Fields outside the parcel keep
		// their defaults, for example sortIndex -1 and foundWay FOUND_WAY_NONE.
		public ContactItemViewModel createFromParcel(Parcel parcel)
	    {
	    	ContactItemViewModel contactItemViewModel = new ContactItemViewModel();
	    	contactItemViewModel.name = parcel.readString();
	    	contactItemViewModel.fetionName = parcel.readString();
	    	contactItemViewModel.telnum = parcel.readString();
	    	contactItemViewModel.pyname = parcel.readString();
	    	contactItemViewModel.showPYName = parcel.readString();
	    	contactItemViewModel.group = parcel.readString();
	    	contactItemViewModel.indexs = parcel.createIntArray();
	    	contactItemViewModel.id = parcel.readLong();
	    	contactItemViewModel.modelType = parcel.readLong();
	    	contactItemViewModel.headerVersion = parcel.readString();
	    	contactItemViewModel.contactId = parcel.readLong();
	    	contactItemViewModel.phoneType = parcel.readInt();
	    	contactItemViewModel.customTypeName = parcel.readString();
	    	contactItemViewModel.intro = parcel.readString();
	      return contactItemViewModel;
	    }
	      
		public ContactItemViewModel[] newArray(int size)
	    {
	      return new ContactItemViewModel[size];
	    }
	 };
	 
	public int describeContents()
	{
		return 0;
	} 
	  
	public String name;
	public String telnum;
	public String showPYName;
	public String pyname;
	public String group;
	public String info;
	public String fetionName;
	public String customTypeName;
	public String headerVersion;
	public long id;
	public long contactId;
	public long modelType;
	public String intro;
	
	public int[] indexs;
	public int sortIndex = -1;
	public int foundWay = FOUND_WAY_NONE;
	public ArrayList<Integer> nameIndexs;
	public boolean isFavor;
	
	public boolean isActiveUser;
	public int phoneType;
	
	public Object tag;
	
	public SpannableStringBuilder nameSpan;
	public SpannableStringBuilder telnumSpan;
	public SpannableStringBuilder pySpan;
	
	public static final int TYPE_CONTACT = 0, TYPE_GROUP = 1, TYPE_START = 2 ,TYPE_ENTERPRISE = 3, TYPE_PUBLICACCOUNT = 4;
	/**
	 * compareTo subtracts these values, so hits sort as FOUND_WAY_NUM (1), then FOUND_WAY_NAME
	 * (2), then FOUND_WAY_MOBILE (3), then FOUND_WAY_NONE (4).
	 */
	public static final int FOUND_WAY_NONE = 4, FOUND_WAY_NAME = 2, FOUND_WAY_NUM = 1, FOUND_WAY_MOBILE = 3;
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (ContactItemViewModel.class != obj.getClass())
			return false;
		ContactItemViewModel other = (ContactItemViewModel) obj;
		// Only id and telnum take part; name, contactId and every other field are ignored.
		if (id != other.id)
			return false;
		// A null telnum equals only another null telnum. Otherwise the numbers are compared
		// without the "+86" prefix, so "+86123" equals "123".
		if (telnum == null) {
			if (other.telnum != null)
				return false;
		} else if (!phoneNumberEqual(telnum, other.telnum))
			return false;
		return true;
	}

	// Compares phone numbers, ignoring a leading "+86" country prefix
	boolean phoneNumberEqual(String src, String target) 
	{
		if (src == null || target == null)
			return src == target;

		if (src.startsWith("+86")) {
			src = src.substring(3);
		}
		if (target.startsWith("+86")) {
			target = target.substring(3);
		}
		return src.equals(target);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		final long tmp = id;
		result = prime * result + (int) (tmp ^ (tmp >>> 32));
		// Strips "+86" the same way phoneNumberEqual does, so entries that equals treats as the
		// same also get the same hash, as HashMap and HashSet lookups require.
		result = prime * result + ((telnum == null) ? 0 : (telnum.startsWith("+86") ? telnum.substring(3) : telnum).hashCode());
		return result;
	}

	public ContactItemViewModel()
	{
	}
	
	public ContactItemViewModel(String name, String telnum, String showPYName,
			String pyname, long id, long contactId, long modelType, String headerVersion,
			String info, int phoneType, String customTypeName, boolean isActiveUser)
	{
		this.name = name;
		this.telnum = telnum;
		// group starts as an empty string rather than null; reset later sets it back to null.
		this.group = "";
		this.showPYName = showPYName;
		this.pyname = pyname;
		this.id = id;
		this.modelType = modelType;
		this.headerVersion = headerVersion;
		this.info = info;
		this.contactId = contactId;
		this.phoneType = phoneType;
		this.isActiveUser = isActiveUser;
		this.customTypeName = customTypeName;
	}

	public ContactItemViewModel(String name, String telnum, String showPYName,
			String pyname, long id, long contactId, long modelType, String headerVersion,
			String info, int phoneType, String customTypeName, boolean isActiveUser, String intro)
	{
		this.name = name;
		this.telnum = telnum;
		this.group = "";
		this.showPYName = showPYName;
		this.pyname = pyname;
		this.id = id;
		this.modelType = modelType;
		this.headerVersion = headerVersion;
		this.info = info;
		this.contactId = contactId;
		this.phoneType = phoneType;
		this.isActiveUser = isActiveUser;
		this.customTypeName = customTypeName;
		this.intro = intro;
	}
	
	/**
	 * Walks every header and assigns by type. Unknown types are skipped, fields without a matching
	 * header keep their current values, and a repeated type overwrites the earlier one.
	 */
	public void parserFromCinMessage(CinMessage msg)
	{
		for (CinHeader header : msg.getHeaders())
		{
	        switch (header.getType())
	        {
	        case 1:
				name = header.getString();
	            break;
	        case 2:
	        	fetionName = header.getString();
	            break;
	        case 3:
	        	telnum = header.getString();
	            break;
	        case 4:
	        	pyname = header.getString();
	            break;
	        case 5:
	        	showPYName = header.getString();
	            break;
	        case 6:
	        	id = header.getInt64();
	            break;
	        case 7:
	        	modelType = (int)header.getInt64();
	            break;
	        case 8:
	        	headerVersion = header.getString();
	            break;
	        case 9:
	        	contactId = header.getInt64();
	            break;
	        case 10:
	        	// Only a value of exactly 1 counts as a favorite; toMessage writes 1 or 0, so a
	        	// round trip keeps the flag.
	        	isFavor = (header.getInt64() == 1);
	            break;
	        case 11:
	            phoneType = (int)header.getInt64();
	            break;
	        case 12:
	        	customTypeName = header.getString();
	            break;
	        case 13:
	        	intro = header.getString();
	            break;
	        }
		}
	}
	
	public CinMessage toMessage()
	{
		// Writes one header per type from 1 to 13, the same types parserFromCinMessage reads back;
		// info, group, indexs and the search fields are not carried.
		CinMessage msg = new CinMessage((byte) 1);
		msg.addHeader(new CinHeader((byte) 1, name));
		msg.addHeader(new CinHeader((byte) 2, fetionName));
		msg.addHeader(new CinHeader((byte) 3, telnum));
		msg.addHeader(new CinHeader((byte) 4, pyname));
		msg.addHeader(new CinHeader((byte) 5, showPYName));
		msg.addHeader(new CinHeader((byte) 6, id));
		msg.addHeader(new CinHeader((byte) 7, modelType));
		msg.addHeader(new CinHeader((byte) 8, headerVersion));
		msg.addHeader(new CinHeader((byte) 9, contactId));
		msg.addHeader(new CinHeader((byte) 10, isFavor ? 1L : 0L));
		msg.addHeader(new CinHeader((byte) 11, phoneType));
		msg.addHeader(new CinHeader((byte) 12, customTypeName));
		msg.addHeader(new CinHeader((byte) 13, intro));
		return msg;
	}

	/**
	 * Clears group, indexs, the three spans and intro. Identity fields, sortIndex, foundWay and
	 * nameIndexs keep their values.
	 */
	public void reset()
	{
		group = null;
		indexs = null;
		telnumSpan = null;
		pySpan = null;
		nameSpan = null;
		intro = null;
	}
	

	@Override
	public String toString()
	{
		return "ContactItemViewModel [name=" + name + ", foundWay="+foundWay+", telnum=" + telnum + ", pyname=" + pyname + ", showPYName=" +
				showPYName + ", group=" + group +", indexs=" + Arrays.toString(indexs) + ", sortIndex=" + sortIndex +", nameIndexs=" + nameIndexs + 
				", id=" + id + ", uid=" + contactId + "]";
	}

	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(name);
		parcel.writeString(fetionName);
		parcel.writeString(telnum);
		parcel.writeString(pyname);
		parcel.writeString(showPYName);
		parcel.writeString(group);
		parcel.writeIntArray(indexs);
		parcel.writeLong(id);
		parcel.writeLong(modelType);
		parcel.writeString(headerVersion);
		parcel.writeLong(contactId);
		parcel.writeInt(phoneType);
		parcel.writeString(customTypeName);
		parcel.writeString(intro);
	}

	@Override
	public int compareTo(ContactItemViewModel another)
	{	
		// Entries found in different ways are ordered by the foundWay difference; for example, NUM
		// (1) against NAME (2) gives -1, so the number match comes first.
		if(foundWay == another.foundWay)
		{
			switch(foundWay)
			{
			case FOUND_WAY_NAME:
				// Only this entry's name is checked for empty, and in that case the pair counts as
				// equal.
				if(TextUtils.isEmpty(this.name))
					return 0;
				// Names that start with an uppercase character sort before those that do not.
				boolean upperCase = Character.isUpperCase(this.name.charAt(0));
				boolean anotherUpperCase = Character.isUpperCase(another.name.charAt(0));
				if(upperCase && !anotherUpperCase)
					return -1;
				if(!upperCase && anotherUpperCase)
					return 1;
				
				// Fewer name matches sort first; for example, sizes 2 and 3 give -1.
				int len = nameIndexs.size() - another.nameIndexs.size();
				if(len == 0)
				{
					int result = 0;
					 // Compares match positions pairwise, then the pinyin characters at those
					 // positions, and stops at the first difference. This expects the other
					 // entry's indexs to be at least as long and both pyname strings to cover
					 // every index.
					 for(int i = 0, count = indexs.length; i < count; i++)
					 {
						 result = indexs[i] -  another.indexs[i];
						 if(result != 0)
							 break;
						 result = (int)pyname.charAt(indexs[i]) - (int)another.pyname.charAt(indexs[i]);
						 if(result != 0)
							 break;
					 }
					 
					 if(result == 0)
					 {
						 result = (int)pyname.charAt(indexs[0]) - (int)another.pyname.charAt(indexs[0]);
					 }
					 return result;
				}
				return len;
				
			case FOUND_WAY_NUM:
			case FOUND_WAY_MOBILE:
				// Number and mobile matches keep their sortIndex order, lowest first.
				return sortIndex - another.sortIndex;
			}
			
			// FOUND_WAY_NONE, or any other value, makes the pair compare as equal.
			return 0;
		}
		else
		{
			return foundWay - another.foundWay;
		}
			
	}
	
}
