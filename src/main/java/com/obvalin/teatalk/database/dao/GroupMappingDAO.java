/*
 * Maintains the group_mapping table, which links group ids to member user ids, and runs a search
 * that joins it with the group and contact tables. As in the group DAO, most methods branch on
 * InnerProvider.local_query(). The local branch queries or changes the table through
 * InnerProvider. The other branch either forwards reads to the AIDL manager from RCSAppContext, or
 * logs with Trace.F and returns a neutral value. insert and insertBatchMessage call isExist before
 * writing, while rawInsert and fastRemove write in bulk through InnerProvider.fastInsert without
 * that check. searchGroup loads each result's group through GroupDAO.getGroup.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.GroupMappingTable;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class GroupMappingDAO
{
    public static String SyncTag = "GroupMappingDAO";
    /**
     * Removes every member row of the group. The three-argument delete at the end removes a single
     * (group, user) pair instead.
     */
    public static void delete(ContentResolver resolver, long groupId)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(groupId) };
        	InnerProvider.delete(GroupMappingTable.CONTENT_URI, "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    /**
     * Deletes all mapping rows for each listed group id, running a parameterized DELETE once per
     * id through InnerProvider.fastInsert's callback. Ids of 0 are skipped, and an empty list
     * returns before anything runs.
     */
    public static void fastRemove(List<Long> lst){
    	if(lst.isEmpty())return;
    	Trace.T(lst);
    	String table = "group_mapping";
 	    StringBuilder sb1 = new StringBuilder();
 	    sb1.append("DELETE FROM ").append(table).append(" WHERE ").append("group_id")
 	        .append(" = ? ");
 	    final String insertsql = sb1.toString();

 	    InnerProvider.fastInsert(GroupMappingTable.CONTENT_URI, insertsql, new InnerProvider.IFastInsert() {

 	      @Override
 	      public void onBind(SQLiteStatement fastInsertStatement) {
 	        for (int i = 0; i < lst.size(); i++)
 	        {
 	          long num = lst.get(i);
 	          if (num != 0)
 	          {
 	            fastInsertStatement.bindLong(1, num);
 	       
 	            // execute the single delete-statement
 	            fastInsertStatement.execute();
 	            fastInsertStatement.clearBindings();
 	          }
 	        }
 	      }

 	    });
    }
    
    /**
     * Returns each user id that appears in any group exactly once, because the query uses SELECT
     * DISTINCT. Rows come in whatever order the database yields. A query error is printed, and the
     * ids read up to that point are returned.
     */
    public static List<Long> getAllUserId(ContentResolver resolver){
    	if(InnerProvider.local_query()){
    		List<Long> retn =new ArrayList<Long>();
        	StringBuffer sb = new StringBuffer();
            sb.append("SELECT DISTINCT ").append("user_id").append(" FROM ")
                .append("group_mapping");
            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.rawQuery(GroupMappingTable.CONTENT_URI, sb.toString());
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                        retn.add(userId);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return retn;
    	}else{
    		// The non-local path copies the primitive long array into a list element by element.
    		long[] map = RCSAppContext.getInstance().getAidlManager().getAllUserIdGroupMappingDAO();
    		ArrayList<Long> ls = new ArrayList<Long>(map.length);
    		for(int i=0;i<map.length;i++){
    		ls.add(map[i]);
    		}
    		return ls;
    	}
    	
    }
    
    /**
     * Counts mapping rows for the group from the cursor's row count, so it counts rows rather than
     * distinct users. It returns 0 when there are no rows, when the cursor is null, or when the
     * query throws.
     */
    public static int getGroupMemberCount(ContentResolver resolver, long groupId)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(groupId) };
        	int count = 0;
            Cursor cursor = null;
    		try
            {
                cursor = InnerProvider.query(GroupMappingTable.CONTENT_URI, null, "group_id=?", args, null);
                if (cursor != null)
                    count = cursor.getCount();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    		 finally
            {

                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return count;
    	}else{
    		return RCSAppContext.getInstance().getAidlManager().getGroupMemberCountGroupMappingDAO(groupId);
    	}
        
    }
    
    public static List<Long> getGroupMemberUserId(ContentResolver resolver, long groupId){
    	if(InnerProvider.local_query()){
    		List<Long> retn = new ArrayList<Long>();
        	StringBuffer sb = new StringBuffer();
            // The group id is a long, so it is appended directly as decimal digits instead of
            // being bound as an argument.
            sb.append("SELECT DISTINCT ").append("user_id").append(" FROM ")
                .append("group_mapping").append(" WHERE ").append("group_id")
                .append("=").append(groupId);
            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.rawQuery(GroupMappingTable.CONTENT_URI, sb.toString());
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                        retn.add(userId);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return retn;
    	}else{
    		// A null or empty array from the non-local call gives a new empty list.
    		long[] map = RCSAppContext.getInstance().getAidlManager().getGroupMemberUserIdGroupMappingDAO(groupId);
    		if (map != null && map.length != 0){	
    			ArrayList<Long> ls = new ArrayList<Long>(map.length);
				for (int i = 0; i < map.length; i++) {
					ls.add(map[i]);	
				}
				return ls;
    		}
    		return new ArrayList<Long>();
    	}
        
    }
    
    /**
     * Returns true only when a row was inserted. Both ids must be nonzero and the pair must not
     * already exist. Example: calling it twice with (5, 9) returns true and then false.
     */
    public static boolean insert(ContentResolver resolver, long groupId, long userId)
    {
    	if(InnerProvider.local_query()){
    		if (groupId != 0 && userId != 0 && (!isExist(resolver, groupId, userId)))
            {
                ContentValues cv = new ContentValues();
                cv.put("group_id", groupId);
                cv.put("user_id", userId);
                InnerProvider.insert(GroupMappingTable.CONTENT_URI, cv);
                return true;
            }
            return false;
    	}else{
    		Trace.F("error");
    		return false;
    	}
       
    }
    
    /**
     * Adds users to a group in one bulkInsert. It returns early for an empty list or a group id of
     * 0 or less. It first removes the first entry equal to usrMe from userIds itself, which
     * changes the caller's list, then keeps only positive ids not yet mapped. Example: group 7,
     * usrMe 10 and users [10, 11, 0, 12], with 12 already mapped: the list becomes [11, 0, 12] and
     * only (7, 11) is inserted.
     */
    public static void insertBatchMessage(ContentResolver resolver, long groupId, long usrMe,
    	    List<Long> userIds)
    {
    	if(InnerProvider.local_query()){
    		if (userIds.size() <= 0 || groupId <= 0)
            {
                return;
            }
            for (int j = 0; j < userIds.size(); j++)
            {
                // The Long is unboxed, so values are compared rather than references.
                if (userIds.get(j) == usrMe)
                {
                    userIds.remove(j);
                    break;
                }
            }
            List<ContentValues> insertContentValues = new ArrayList<ContentValues>();
            for (int i = 0; i < userIds.size(); i++)
            {
                long userId = userIds.get(i);
                if (userId > 0 && !isExist(resolver, groupId, userId))
                {
                    ContentValues cv = new ContentValues();
                    cv.put("group_id", groupId);
                    cv.put("user_id", userId);
                    insertContentValues.add(cv);
                }
            }
            // bulkInsert is skipped when every candidate was filtered out.
            if (insertContentValues.size() > 0)
            {
                ContentValues[] contentValuesArray = new ContentValues[insertContentValues.size()];
                insertContentValues.toArray(contentValuesArray);
                InnerProvider.bulkInsert(GroupMappingTable.CONTENT_URI, contentValuesArray);
            }
    	}else{
    		Trace.F("error");
    	}
        
    }
    
    /**
     * True when at least one row matches both ids. A query error is printed and reported as false.
     */
    public static boolean isExist(ContentResolver resolver, long groupId, long userId)
    {
    	if(InnerProvider.local_query()){
    		String args[] = new String[] { String.valueOf(groupId), String.valueOf(userId) };
        	boolean isExist = false;
            Cursor cursor = null;
    		try
            {
                cursor = InnerProvider.query(GroupMappingTable.CONTENT_URI, null, "group_id=? and "
                    + "user_id=?", args, null);
                if (cursor != null && cursor.moveToNext())
                    isExist = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    		 finally
            {

                if (cursor != null)
                {
                    cursor.close();
                }
            }

            return isExist;
    	}else{
    		Trace.F("error");
    		return false;
    	}
 
    }
    
    /**
     * Inserts (groupId, member) for every member. Unlike insert and insertBatchMessage, it does no
     * zero filtering, no existence check and no local_query() test.
     */
    public static void rawInsert(long groupId,final List<Long> members){
    	String sql1 = new StringBuilder().append("INSERT INTO ").append("group_mapping").append(" (").append("group_id")
 	        .append(", ").append("user_id")
 	        .append(") VALUES" + " (?, ?)").toString();
    	InnerProvider.fastInsert(GroupMappingTable.CONTENT_URI, sql1, new InnerProvider.IFastInsert() {
			
			@Override
			public void onBind(SQLiteStatement fastInsertStatement) {
				for (int i = 0; i < members.size(); i++)
		        {
		          long num = members.get(i);
		         
		            fastInsertStatement.bindLong(1, groupId);
		            fastInsertStatement.bindLong(2, num);
		            // execute the single insert-statement
		            fastInsertStatement.execute();
		            fastInsertStatement.clearBindings();
		         
		        }
				
			}
		});
    }
    
    /**
     * Finds groups whose name matches the keyword, or that contain a member whose remark name,
     * phone book name, RCS name or mobile number matches. Every SEARCHCONTENT placeholder becomes
     * the same LIKE pattern '%keyword%'.
     */
    public static List<SearchResultInfo> searchGroup(String keyword)
    {
    	if(InnerProvider.local_query()){
    		// The inner query gives one row per (group, member). content holds the first matching
    		// field in CASE order, and type holds its rank from 0 to 4. The outer query groups by
    		// groupId, applies the having filter on content, and then sorts by type, so group-name
    		// matches (type 0) come first.
    		String sql = "SELECT * ,count(*) from (SELECT DISTINCT RCSGroup.group_id, RCSGroup.group_name, group_mapping.user_id, "
                + "(case "
                + "when RCSGroup.group_name LIKE SEARCHCONTENT THEN RCSGroup.group_name "
                + "when social_contact.user_remarkname LIKE SEARCHCONTENT THEN social_contact.user_remarkname "
                + "when rcs_contact.phone_book_name LIKE SEARCHCONTENT THEN rcs_contact.phone_book_name "
                + "when rcs_contact.rcs_name LIKE SEARCHCONTENT THEN rcs_contact.rcs_name "
                + "when rcs_contact.mobile_num LIKE SEARCHCONTENT THEN rcs_contact.mobile_num "
                + "end) AS content , "
                + "(case "
                + "when RCSGroup.group_name LIKE SEARCHCONTENT THEN 0 "
                + "when social_contact.user_remarkname LIKE SEARCHCONTENT THEN 1 "
                + "when rcs_contact.phone_book_name LIKE SEARCHCONTENT THEN 2 "
                + "when rcs_contact.rcs_name LIKE SEARCHCONTENT THEN 3 "
                + "when rcs_contact.mobile_num LIKE SEARCHCONTENT THEN 4 "
                + "end) AS type ,"
                + "RCSGroup.group_id AS groupId ,RCSGroup.group_name AS groupName ,group_mapping.user_id AS userId "
                + "FROM RCSGroup LEFT JOIN group_mapping ON group_mapping.group_id = RCSGroup.group_id LEFT JOIN rcs_contact ON group_mapping.user_id = rcs_contact.user_id LEFT JOIN social_contact ON social_contact.user_id = rcs_contact.user_id "
                + "WHERE (RCSGroup.group_name LIKE SEARCHCONTENT) "
                + "or (group_mapping.group_id = RCSGroup.group_id AND group_mapping.user_id = rcs_contact.user_id and social_contact.user_id = rcs_contact.user_id and social_contact.user_remarkname LIKE SEARCHCONTENT) "
                + "or (group_mapping.group_id = RCSGroup.group_id AND group_mapping.user_id = rcs_contact.user_id AND (rcs_contact.rcs_name LIKE SEARCHCONTENT OR rcs_contact.mobile_num LIKE SEARCHCONTENT OR rcs_contact.phone_book_name LIKE SEARCHCONTENT))"
                + "order by RCSGroup.group_id, type DESC)"
                + " group by groupId having content>=1 ";
        sql += "order by type";
        // escape quotes so the keyword stays inside the SQL string literal
        String escapedKeyword = keyword == null ? null : keyword.replace("'", "''");
        // The keyword is substituted after escaping, so O'Neil becomes '%O''Neil%'. A null keyword
        // becomes the literal text null inside the pattern.
        sql = sql.replace("SEARCHCONTENT", "'%" + escapedKeyword + "%'");
        List<SearchResultInfo> list = new ArrayList<SearchResultInfo>();
        Cursor cursor = InnerProvider.rawQuery(GroupMappingTable.CONTENT_URI, sql);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                long groupIdTemp = cursor.getLong(cursor.getColumnIndex("groupId"));
                String gName = cursor.getString(cursor.getColumnIndex("groupName"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                long pId = cursor.getLong(cursor.getColumnIndex("userId"));
                // Type 0 means the group name itself matched, so no separate matched text is
                // passed on.
                if (type == 0)
                {
                    content = "";
                }
                // Each result row triggers a further GroupDAO.getGroup query to load the full
                // group.
                SearchResultInfo srcInfo = new SearchResultInfo(1,
                    2, content, GroupDAO.getGroup(null, groupIdTemp), 0, -1, 0, "-1");
                list.add(srcInfo);
            }
            cursor.close();
        }
        return list;
    	}else{
    		// The non-local path hands the raw keyword to the AIDL manager's searchGroup.
    		return RCSAppContext.getInstance().getAidlManager().searchGroup(keyword);
    	}
    	
    }

    /**
     * Removes only the given (group, user) pair; the group's other members stay.
     */
    public static void delete(ContentResolver resolver, long groupId, long userId)
    {
    	if(InnerProvider.local_query()){
    		String args[] = new String[] { String.valueOf(groupId), String.valueOf(userId) };
            InnerProvider.delete(GroupMappingTable.CONTENT_URI, "group_id=? and " + "user_id=?", args);
    	}else{
    		Trace.F("error");
    	}
    
    }
}
