/*
 * Holds one search hit, and optionally a nested list of further hits, so it can be passed between
 * Android components as a Parcelable. writeToParcel and the protected Parcel constructor, reached
 * through CREATOR, move the fields in one fixed order, so the two must change together. The
 * payload object travels as a Parcelable and is unpacked with RCSSession's class loader, and each
 * sub-result is written and rebuilt by the same mechanism.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.teatalk.model.chat.RCSSession;

import java.util.ArrayList;
import java.util.List;

public class SearchResultInfo implements Parcelable {
		private int searchType;
		private int levelType;
		private String searchResultContent;
		private Object object;
		/**
		 * seletionNum and releateNum start at -1 and mId at "-1" whenever the no-argument or
		 * two-argument constructor is used; the full constructor overwrites all three.
		 */
		private int seletionNum = -1;
		private int releateNum = -1;
		private long dataTime;
		private String mId = "-1";
		/**
		 * Stays null until setSubSearchResultInfos is called; after unparceling it is never null,
		 * because the Parcel constructor always allocates a list.
		 */
		private List<SearchResultInfo> subSearchResultInfos = null;
		
		public SearchResultInfo() {
			
		}
		public SearchResultInfo(int searchType, String searchResultContent) {
			this.searchType = searchType;
			this.searchResultContent = searchResultContent;
		}
		public SearchResultInfo(int searchType, int levelType,
				String searchResultContent, Object object,
				int seletionNum,int releateNum,long dataTime,String mId) {
			this.searchType = searchType;
			this.levelType = levelType;
			this.searchResultContent = searchResultContent;
			this.object = object;
			this.seletionNum = seletionNum;
			this.releateNum = releateNum;
			this.dataTime = dataTime;
			this.mId = mId;
		}

		public long getDataTime() {
			return dataTime;
		}
		public int getLevelType() {
			return levelType;
		}
		public Object getObject() {
			return object;
		}
		
		public int getReleateNum() {
			return releateNum;
		}
		public String getSearchResultContent() {
			return searchResultContent;
		}
		public int getSearchType() {
			return searchType;
		}
		public int getSeletionNum() {
			return seletionNum;
		}
		public List<SearchResultInfo> getSubSearchResultInfos() {
			return subSearchResultInfos;
		}
		
		public String getmId() {
			return mId;
		}
		public void setDataTime(long dataTime) {
			this.dataTime = dataTime;
		}
		public void setLevelType(int levelType) {
			this.levelType = levelType;
		}
		public void setObject(Object object) {
			this.object = object;
		}
		public void setReleateNum(int releateNum) {
			this.releateNum = releateNum;
		}
		public void setSearchResultContent(String searchResultContent) {
			this.searchResultContent = searchResultContent;
		}
		public void setSearchType(int searchType) {
			this.searchType = searchType;
		}
		public void setSeletionNum(int seletionNum) {
			this.seletionNum = seletionNum;
		}
		public void setSubSearchResultInfos(
				List<SearchResultInfo> subSearchResultInfos) {
			this.subSearchResultInfos = subSearchResultInfos;
		}
		public void setmId(String mId) {
			this.mId = mId;
		}
		
		
		
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(searchType);
			dest.writeInt(levelType);
			dest.writeString(searchResultContent);
			// object must be null or implement Parcelable, otherwise this cast throws
			// ClassCastException before the later fields are written.
			dest.writeParcelable((Parcelable) object, flags);
			dest.writeInt(seletionNum);
			dest.writeInt(releateNum);
			dest.writeLong(dataTime);
			dest.writeString(mId);
			// Each element goes through the Parcelable path, recursing into its own sublist; a
			// null list comes back as an empty one on the reading side.
			dest.writeList(subSearchResultInfos);	
		
		}
		
		public static final Parcelable.Creator<SearchResultInfo> CREATOR = new Parcelable.Creator<SearchResultInfo>() {

			@Override
			public SearchResultInfo createFromParcel(Parcel source) {
				return new SearchResultInfo(source);
			}

			@Override
			public SearchResultInfo[] newArray(int size) {
				return new SearchResultInfo[size];
			}
		};
		
        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other shifts every later read.
         */
        protected SearchResultInfo(Parcel in){
        	searchType = in.readInt();
        	levelType = in.readInt();
        	searchResultContent = in.readString();
        	// The parceled object's class must be findable through RCSSession's class loader.
        	object = in.readParcelable(RCSSession.class.getClassLoader());
        	seletionNum = in.readInt();
        	releateNum = in.readInt();
			dataTime = in.readLong();
			mId = in.readString();
        	subSearchResultInfos = new ArrayList<SearchResultInfo>();
        	in.readList(subSearchResultInfos, SearchResultInfo.class.getClassLoader());		
        }
		
}
