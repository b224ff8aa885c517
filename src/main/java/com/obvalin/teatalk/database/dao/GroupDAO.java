/*
 * Reads and writes group rows in the RCSGroup table through InnerProvider, converting between
 * RCSGroup objects and ContentValues or Cursor rows with one shared set of column names. Most
 * public methods first check InnerProvider.local_query(). When it is true they work on the local
 * table. Otherwise reads are forwarded to the AIDL manager from RCSAppContext or return null or 0,
 * and writes are only logged with Trace.F. fastSync reconciles the stored ids with a given list:
 * it computes two differences with the diffArray overloads, deletes through fastRemove, then
 * inserts through fastInsert.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.GroupTable;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Holds no fields and only static members, so callers share nothing but the underlying table.
 */
public class GroupDAO
{
    /**
     * Maps all eight persisted fields to their columns. isTop is stored as 1 or 0 because
     * createRCSGroup reads it back with getInt. insert and update use this map, so they overwrite
     * every column, unlike the partial update methods further down.
     */
    private static ContentValues createContentValues(RCSGroup group)
    {
        ContentValues cv = new ContentValues();
        cv.put("group_id", group.groupId);
        cv.put("group_name", group.groupName);
        cv.put("group_max_count", group.groupMaxCount);
        cv.put("group_version", group.version);
        cv.put("group_creator_id", group.creatorId);
        cv.put("group_message_type", group.msgType);
        cv.put("group_is_top", group.isTop?1:0);
        cv.put("group_intro", group.intro);
        return cv;
    }
    
    /**
     * Inverse of createContentValues. It reads the row at the cursor's current position by column
     * name, so the cursor must include all eight columns. The caller positions the cursor and
     * still owns it; it is neither moved nor closed here. Any nonzero group_is_top becomes true.
     */
    private static RCSGroup createRCSGroup(Cursor cursor)
    {
        RCSGroup group = new RCSGroup();
        group.groupId=cursor.getLong(cursor.getColumnIndex("group_id"));
        group.groupName=cursor.getString(cursor.getColumnIndex("group_name"));
        group.groupMaxCount = cursor.getInt(cursor.getColumnIndex("group_max_count"));
        group.version=cursor.getLong(cursor.getColumnIndex("group_version"));
        group.creatorId = cursor.getLong(cursor.getColumnIndex("group_creator_id"));
        group.msgType = cursor.getInt(cursor.getColumnIndex("group_message_type"));
        group.isTop =(cursor.getInt(cursor.getColumnIndex("group_is_top")) != 0)?true:false;
        group.intro=cursor.getString(cursor.getColumnIndex("group_intro"));        
        return group;
    }
    
    /**
     * Removes the row whose group_id matches, passing the id as a bound argument to the where
     * clause.
     */
    public static void delete(ContentResolver resolver, long groupId)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(groupId) };
        	InnerProvider.delete(GroupTable.CONTENT_URI, "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    /**
     * Returns the elements of old that are not contained in si, in old's order, keeping any
     * duplicates from old. Each List.contains scans si, so the cost grows with old size times si
     * size. Example: old [1,2,3] and si [2] give [1,3].
     */
    private static List<Long> diffArray(List<Long> old,List<Long> si){
    	List<Long> retn = new ArrayList<Long>();
    	for(Long item : old){
    		if(!si.contains(item)){
    			retn.add(item);
    		}
    	}
    	return retn;
    }
    
    /**
     * Inserts each (id, name) pair with one prepared INSERT into RCSGroup. names must be parallel
     * to lst, index for index. Only group_id and group_name are given, so the other columns take
     * the table's defaults. An empty list returns before InnerProvider.fastInsert is called.
     */
    private static void fastInsert(List<Long> lst,final List<String> names){
    	if(lst.isEmpty())return;
    	Trace.T(lst);
    	String table = "RCSGroup";
 	    StringBuilder sb1 = new StringBuilder();
 	    sb1.append("INSERT INTO ").append(table).append(" (").append("group_id")
 	        .append(", ").append("group_name")
 	        .append(") VALUES" + " (?, ?)");
 	    final String insertsql = sb1.toString();

 	    InnerProvider.fastInsert(GroupTable.CONTENT_URI, insertsql, new InnerProvider.IFastInsert() {

 	      @Override
 	      public void onBind(SQLiteStatement fastInsertStatement) {
 	        // i indexes both lists, so when an id of 0 is skipped, its name is skipped with it.
 	        for (int i = 0; i < lst.size(); i++)
 	        {
 	          long num = lst.get(i);
 	          if (num != 0)
 	          {
 	            fastInsertStatement.bindLong(1, num);
 	            fastInsertStatement.bindString(2, names.get(i));
 	            // execute the single insert-statement
 	            fastInsertStatement.execute();
 	            // Bindings are cleared after each execute so the next row starts with no leftover
 	            // values.
 	            fastInsertStatement.clearBindings();
 	          }
 	        }
 	      }

 	    });
    }
    /**
     * Deletes each listed id from RCSGroup by running one parameterized DELETE per id through the
     * same InnerProvider.fastInsert callback used for inserts. The statement is a delete even
     * though the variable is named insertsql. Ids of 0 are skipped, and an empty list returns
     * before anything runs.
     */
    private static void fastRemove(List<Long> lst){
    	if(lst.isEmpty())return;
    	Trace.T(lst);
    	String table = "RCSGroup";
 	    StringBuilder sb1 = new StringBuilder();
 	    sb1.append("DELETE FROM ").append(table).append(" WHERE ").append("group_id")
 	        .append(" = ? ");
 	    final String insertsql = sb1.toString();

 	    InnerProvider.fastInsert(GroupTable.CONTENT_URI, insertsql, new InnerProvider.IFastInsert() {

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
     * Makes the local id set match v2, where names is parallel to v2. Ids that are local but not
     * in v2 are deleted first, then ids in v2 but not local are inserted. Rows already present are
     * not renamed. Example: local [1,2,3], v2 [2,4], names ["b","d"] deletes 1 and 3, inserts
     * (4,"d"), and returns [1,3]. Without local_query(), getKeyList returns null, and nothing is
     * synced and an empty list is returned.
     */
    public static List<Long> fastSync(List<Long> v2,List<String> names){
    	List<Long> v1 = getKeyList();
    	if (v1 == null) {
    		return new ArrayList<Long>();
    	}
    	// These are the ids stored locally but absent from v2, and they are also the return value.
    	List<Long> deleted = diffArray(v1, v2);
    	// Deletion runs before insertion. Both diffs come from the same snapshot v1, so this order
    	// does not change which ids are touched.
    	fastRemove(deleted);
    	List<String> newNames = new ArrayList<String>();
    	// The four-argument overload walks v2 by index, so each new id keeps its name from names.
    	// newNames is filled in step with insertIds.
    	List<Long> insertIds = diffArray(v2,  v1,  names, newNames);
    	fastInsert(insertIds, newNames);
    	return deleted;
    	
    }
    
    
    
    /**
     * Selects by group_id. On the local path it returns null when no row matches.
     */
    public static RCSGroup getGroup(ContentResolver resolver, long groupId)
    {
        return getGroup(resolver, "group_id=?", new String[] { String.valueOf(groupId) });
    }
    
    /**
     * Only the first matching row becomes an RCSGroup; later matches are ignored. The result is
     * null when nothing matches or the cursor is null. The non-local path passes the same
     * selection and arguments to getGroupGroupDAO.
     */
    public static RCSGroup getGroup(ContentResolver resolver, String selection, String[] selectionArgs)
    {
    	if(InnerProvider.local_query()){
    		Cursor cursor = InnerProvider.query(GroupTable.CONTENT_URI, null, selection, selectionArgs, null);
        	RCSGroup group = null;
            if (cursor != null)
            {
                if (cursor.moveToNext())
                    group = createRCSGroup(cursor);
                cursor.close();
            }
            return group;
    	}else{
    		return RCSAppContext.getInstance().getAidlManager().getGroupGroupDAO(selection,selectionArgs);
    	}
    }
    
    /**
     * With a null selection and null arguments, every row is selected.
     */
    public static List<RCSGroup> getGroupList(ContentResolver resolver){
    	return getGroups(resolver, null, null);
    }
    
    /**
     * Returns group_message_type for the group, or -1 when there is no row or no cursor, or when
     * group_creator_id is 0. Example: a row with type 2 and creator 55 gives 2, and the same row
     * with creator 0 gives -1. Exceptions while reading are swallowed, and state keeps whatever
     * value it held at that point. The non-local path returns 0, not -1.
     */
    public static int getGroupState(ContentResolver resolver, long groupId)
    {
    	if(InnerProvider.local_query()){
    		Cursor cursor = InnerProvider.query(GroupTable.CONTENT_URI, null, "group_id=?", new String[] { String.valueOf(groupId) }, null);
        	int state = -1;
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToNext())
                    {
                        state = cursor.getInt(cursor.getColumnIndex("group_message_type"));
                        long creatId= cursor.getLong(cursor.getColumnIndex("group_creator_id"));
                        // a group without a creator has no valid state
                        if(creatId==0)
                        {
                            state=-1;
                        }
                    }
                }
                catch (Exception e)
                {
                }
                finally
                {
                    if (cursor != null)
                        cursor.close();
                }
            }
            return state;
    	}else{
    		Trace.F("error");
    		return 0;
    	}
    }
    
    /**
     * Collects every matching row in cursor order. The local path returns an empty list, not null,
     * when nothing matches.
     */
    public static List<RCSGroup> getGroups(ContentResolver resolver, String selection, String[] selectionArgs)
    {
    	if(InnerProvider.local_query()){
    		List<RCSGroup> list = new ArrayList<RCSGroup>();
        	Cursor cursor = InnerProvider.query(GroupTable.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                    list.add(createRCSGroup(cursor));
                cursor.close();
            }
            return list;
    	}else{
    		return RCSAppContext.getInstance().getAidlManager().getGroupsGroupDAO(selection,selectionArgs);
    	}
    }
    
    /**
     * Keys every row by groupId, so a later row with the same id would replace an earlier one. The
     * non-local path returns null rather than an empty map.
     */
    public static HashMap<Long, RCSGroup> getGroupsHash(ContentResolver resolver){
    	if(InnerProvider.local_query()){
    		HashMap<Long, RCSGroup> map = new HashMap <Long, RCSGroup>();
        	Cursor cursor = InnerProvider.query(GroupTable.CONTENT_URI, null, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                	RCSGroup group = createRCSGroup(cursor);
                	map.put(group.groupId, group);
                }
                cursor.close();
            }
            return map;
    	}else{
    		Trace.F("error");
    		return null;
    	}
    }
    
    /**
     * Projects only group_id, so getLong(0) reads it directly. fastSync treats the null return on
     * the non-local path as its signal to do nothing.
     */
    public static List<Long> getKeyList()
    {
    	if(InnerProvider.local_query()){
    		List<Long> list = new ArrayList<Long>();
        	Cursor cursor = InnerProvider.query(GroupTable.CONTENT_URI, new String[] { "group_id" }, null, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                    list.add(cursor.getLong(0));
                cursor.close();
            }
            Trace.T(list);
            return list;
    	}else{
    		Trace.T("error");
    		return null;
    	}
    }
    
    /**
     * Writes every column from createContentValues. Exceptions from the insert are printed and
     * swallowed, so the caller receives no failure signal.
     */
    public static void insert(ContentResolver resolver, RCSGroup group)
    {
    	if(InnerProvider.local_query()){
    		try
            {        	
                InnerProvider.insert(GroupTable.CONTENT_URI, createContentValues(group));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    /**
     * Overwrites all eight columns of the row matching group.groupId, including group_id with the
     * same value.
     */
    public static void update(ContentResolver resolver, RCSGroup group)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(group.groupId) };
    		InnerProvider.update(GroupTable.CONTENT_URI, createContentValues(group), "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    /**
     * Changes only group_creator_id. Setting it to 0 makes getGroupState report -1 for this group.
     */
    public static void updateCreater(ContentResolver resolver, long groupId,long creater)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(groupId) };
            ContentValues cv = new ContentValues();
            cv.put("group_creator_id", creater);
            InnerProvider.update(GroupTable.CONTENT_URI, cv, "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    /**
     * Updates name, max count, version and intro. Creator, message type and the top flag are left
     * untouched.
     */
    public static void updateInfo(ContentResolver resolver, RCSGroup group){
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(group.groupId) };
            ContentValues cv = new ContentValues();
            cv.put("group_name", group.groupName);
            cv.put("group_max_count", group.groupMaxCount);
            cv.put("group_version", group.version);
            cv.put("group_intro", group.intro);
            InnerProvider.update(GroupTable.CONTENT_URI, cv, "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
    }
    
    /**
     * Changes only group_message_type, the value getGroupState reports when a creator is set.
     */
    public static void updateMessageType(ContentResolver resolver, long groupId, int messageType)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(groupId) };
            ContentValues cv = new ContentValues();
            cv.put("group_message_type", messageType);
            InnerProvider.update(GroupTable.CONTENT_URI, cv, "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    /**
     * Like updateInfo but without group_max_count; name, intro and version come in as separate
     * arguments.
     */
    public static void updateName(ContentResolver resolver, long groupId, String name,long version,String intro)
    {
    	if(InnerProvider.local_query()){
    		String[] args = new String[] { String.valueOf(groupId) };
            ContentValues cv = new ContentValues();
            cv.put("group_name", name);
            cv.put("group_intro", intro);
            cv.put("group_version", version);
            InnerProvider.update(GroupTable.CONTENT_URI, cv, "group_id=?", args);
    	}else{
    		Trace.F("error");
    	}
       
    }
    
    // returns the ids of old missing from si and collects the matching names into newNames
    private static List<Long> diffArray(List<Long> old,List<Long> si,List<String> names,List<String> newNames){
    	// Unlike the two-argument overload, this one iterates by index so names.get(i) stays
    	// aligned with old.get(i), and names must be at least as long as old. Example: old [2,4],
    	// si [1,2,3] and names ["b","d"] return [4] and append "d" to newNames.
    	List<Long> retn = new ArrayList<Long>();
    	int size = old.size();
    	for(int i = 0; i < size; i++){
    		Long item = old.get(i);
    		if(!si.contains(item)){
    			retn.add(item);
    			newNames.add(names.get(i));
    		}
    	}
    	return retn;
    }
    
}
