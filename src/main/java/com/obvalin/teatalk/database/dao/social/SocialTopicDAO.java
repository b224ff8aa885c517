/*
 * Keeps a local social_topic table of topic ids and versions, and reconciles it with server lists
 * through InnerProvider. fastSync is the central path: it reads the local rows in an id range with
 * getRange, compares them with the server list using diffRange in both directions, then runs
 * fastDelete before fastInsert. Most public methods first check InnerProvider.local_query() and do
 * nothing, or return an empty value, when it is false. getTopics(resolver, max) instead forwards
 * to the AIDL manager in that case. packageEntity turns each cursor row into a SocialTopic.
 */
package com.obvalin.teatalk.database.dao.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.social.SocialTopicTable;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class SocialTopicDAO {

    public static String Tag = SocialTopicDAO.class.getSimpleName();

    /**
     * @param maxTopicId id大于maxTopicId的记录将被删除
     * @param exceptUser 大于0时，只删除该用户的记录
     */
    public static void clearTop(ContentResolver resolver, long maxTopicId, long exceptUser) {
        // When local_query() is false, it logs and returns with no database change.
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return;
        }
        Trace.F(maxTopicId + " " + exceptUser);

        // Without a user filter this removes every row whose id is above maxTopicId. For example,
        // maxTopicId=10 deletes 11, 12 and so on.
        String sql = "DELETE FROM social_topic WHERE topic_id>" + maxTopicId;
        if (exceptUser > 0) {
            // The subquery narrows the delete to ids that social_topic_info links to this user, so
            // ids above the limit that belong to other users are kept.
            sql += " AND topic_id IN (SELECT topic_id FROM social_topic_info WHERE user_id=" + exceptUser + ")";
        }
        InnerProvider.execSQL(getTableUri(), sql);
    }

    private static ContentValues createContentValues(SocialTopic holder) {
        // Only the id and version are stored. No other SocialTopic field reaches the table through
        // this path.
        ContentValues values = new ContentValues();
        values.put("topic_id", holder.topicId);
        values.put("topic_version", holder.version);
        return values;
    }

    /**
     * 删除所有话题信息
     */
    public static void delete(ContentResolver resolver) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return;
        }
        Trace.F("all");
        // Null selection and arguments make this delete cover the whole table.
        InnerProvider.delete(SocialTopicDAO.getTableUri(), null, null);
    }

    /**
     * 取出tA中在tB中没有出现的记录
     * 
     * @param diff 如果不为空，则取出两者都有但版本不同
     */
    public static ArrayList<SocialTopic> diffRange(ArrayList<SocialTopic> tA, ArrayList<SocialTopic> tB,
            ArrayList<SocialTopic> diff) {
        // This is a nested linear scan, so the cost is size(tA) × size(tB). Entries are matched by
        // topicId only. For example, with tA={1(v1),2(v1),3(v1)}, tB={2(v1),3(v2)} and diff
        // non-null, the result is {1} and diff gets tA's 3(v1).
        ArrayList<SocialTopic> result = new ArrayList<SocialTopic>();
        int sizeA = tA.size();
        int sizeB = tB.size();
        for (int a = 0; a < sizeA; ++a) {
            SocialTopic mA = tA.get(a);
            int b = 0;
            for (; b < sizeB; ++b) {
                SocialTopic mB = tB.get(b);
                if (mB.topicId == mA.topicId) {
                    if (diff != null) {
                        if (tB.get(b).version != mA.version) {
                            // The element added comes from tA, so callers that want the server's
                            // version must pass the server list as tA.
                            diff.add(mA);
                        }
                    }
                    break;
                }
            }
            // b reaches sizeB only when the inner loop finished without a break, meaning no id in
            // tB matched.
            if (b == sizeB) {
                result.add(mA);
            }
        }
        return result;
    }

    private static void fastDelete(final ArrayList<SocialTopic> toDelete) {
        if (toDelete.isEmpty()) {
            return;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ").append("social_topic").append(" WHERE ")
                .append("topic_id").append("=?");
        // One compiled statement is reused for every row. Each pass binds the id, executes, and
        // clears the bindings so no stale value carries into the next row.
        InnerProvider.fastInsert(getTableUri(), sql.toString(), new InnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement statement) {
                int size = toDelete.size();
                for (int i = 0; i < size; ++i) {
                    SocialTopic m = toDelete.get(i);
                    statement.bindLong(1, m.topicId);
                    statement.execute();
                    statement.clearBindings();
                }
            }
        });
    }

    private static void fastInsert(final ArrayList<SocialTopic> toInsert) {
        if (toInsert.isEmpty()) {
            return;
        }
        // Both columns are bound as longs, in the order topic_id then topic_version, which matches
        // the placeholder order.
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ").append("social_topic").append(" (")
                .append("topic_id").append(",")
                .append("topic_version").append(") VALUES (?, ?)");
        InnerProvider.fastInsert(getTableUri(), sql.toString(), new InnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement statement) {
                int size = toInsert.size();
                for (int i = 0; i < size; ++i) {
                    SocialTopic m = toInsert.get(i);
                    statement.bindLong(1, m.topicId);
                    statement.bindLong(2, m.version);
                    statement.execute();
                    statement.clearBindings();
                }
            }
        });
    }

    /**
     * 将本地记录与服务器记录同步
     * 
     * @param max max>=min服务器返回的权限范围
     * @param min min<=max服务器返回的权限范围
     * @param server 范围内所有服务器记录，包括不用更新的
     * @return 本地有而服务器没有、已从本地删除的记录
     */
    public static ArrayList<SocialTopic> fastSync(long max, long min, ArrayList<SocialTopic> server) {
        Trace.T(max + "->" + min + ":" + getDump(server));
        // getRange treats max as exclusive and min as inclusive, and drops the upper bound when
        // max is negative. For example, max=100 and min=50 compare only ids 50 to 99 against the
        // server list.
        ArrayList<SocialTopic> local = getRange(max, min);
        ArrayList<SocialTopic> versionDiff = new ArrayList<SocialTopic>();
        // Local rows the server no longer has. These are removed and reported back to the caller.
        ArrayList<SocialTopic> toDelete = diffRange(local, server, null);
        // Server rows missing locally go to toInsert. Rows present in both with different versions
        // are collected into versionDiff with the server's version.
        ArrayList<SocialTopic> toInsert = diffRange(server, local, versionDiff);
        Trace.T("toDelete: " + getDump(toDelete));
        Trace.T("toInsert: " + getDump(toInsert));
        Trace.T("versionDiff: " + getDump(versionDiff));

        ArrayList<SocialTopic> notify = new ArrayList<SocialTopic>();
        // The copy is taken before versionDiff is appended, so the returned list holds only truly
        // vanished topics and not ones whose version merely changed.
        notify.addAll(toDelete);

        /** 版本不同的记录：删除本地记录，再插入服务器记录 **/
        toDelete.addAll(versionDiff);
        // Deleting before inserting means each versionDiff id ends up with only the server's row
        // and version.
        fastDelete(toDelete);
        toInsert.addAll(versionDiff);
        fastInsert(toInsert);
        return notify;
    }

    /** 日志用的id列表 **/
    static String getDump(ArrayList<SocialTopic> list) {
        // Every id is followed by ", ", so {5,7} becomes "5, 7, " and an empty list gives "".
        StringBuffer b = new StringBuffer();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            b.append(list.get(i).topicId);
            b.append(", ");
        }
        return b.toString();
    }

    public static ArrayList<SocialTopic> getRange(long max, long min) {
        StringBuilder b = new StringBuilder();
        b.append("SELECT * FROM ").append("social_topic").append(" WHERE ")
                .append("topic_id").append(">=").append(min);
        // A negative max means no upper bound. Zero or more gives an exclusive upper limit.
        if (max >= 0) {
            b.append(" AND ").append("topic_id").append("< ").append(max);
        }
        ArrayList<SocialTopic> list = new ArrayList<SocialTopic>();
        Cursor cursor = InnerProvider.rawQuery(SocialTopicDAO.getTableUri(), b.toString());
        // A null cursor yields an empty list. The cursor is closed once it has been read.
        while (cursor != null && cursor.moveToNext()) {
            list.add(packageEntity(cursor));
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    private static Uri getTableUri() {
        return SocialTopicTable.CONTENT_URI;
    }

    public static SocialTopic getTopic(ContentResolver resolver, long topicId) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return null;
        }
        SocialTopic holder = null;
        // The id is concatenated straight into the selection instead of being passed as a bound
        // argument.
        String selection = "topic_id=" + topicId;
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(), null, selection, null, null);
            if (cursor != null && cursor.moveToNext()) {
                holder = packageEntity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Trace.F(holder == null ? "null" : Long.toString(holder.topicId));
        return holder;
    }

    /**
     * 获取id小于max的最多20条话题，非本地进程时通过aidl获取
     * 
     * @param max 大于0时作为上限
     */
    public static List<SocialTopic> getTopics(ContentResolver resolver, long max) {
        if (!InnerProvider.local_query()) {
            // This delegates to the AIDL manager when local_query() is false, so the result can
            // come from another process rather than this table.
            return RCSAppContext.getInstance().getAidlManager().getTopicsSocialTopicDAO(max);
        }
        List<SocialTopic> result = new ArrayList<SocialTopic>();
        StringBuilder selection = new StringBuilder();
        // When max is 0 or below, no upper limit is added. For example, max=0 returns the 20
        // highest positive ids, while max=500 returns the 20 highest ids below 500.
        if (0 < max) {
            selection.append("topic_id").append("<").append(max).append(" and ");
        }
        // The ordering and limit are appended inside the selection text, and the query relies on
        // the provider placing that text where these clauses take effect.
        selection.append("topic_id").append(">").append(0).append(") order by ");
        selection.append("topic_id").append(" desc");
        selection.append(" limit (").append(20);
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(), null, selection.toString(), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(packageEntity(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        Trace.F(result.size());
        return result;
    }

    public static void insert(ContentResolver resolver, SocialTopic object) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return;
        }
        Trace.F(object.topicId);
        ContentValues creatorInfo = createContentValues(object);
        InnerProvider.insert(getTableUri(), creatorInfo);
    }

    /**
     * 批量插入话题
     */
    public static void insertBatchMessage(ContentResolver resolver, List<SocialTopic> topics) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return;
        }
        Trace.F(topics.size());
        // An empty list skips the bulk insert, so the provider is never called with a zero-length
        // array.
        if (topics.size() > 0) {
            ContentValues infos[] = new ContentValues[topics.size()];
            for (int i = 0; i < topics.size(); i++) {
                SocialTopic message = topics.get(i);
                infos[i] = createContentValues(message);
            }
            InnerProvider.bulkInsert(SocialTopicDAO.getTableUri(), infos);
        }
    }

    /**
     * 从游标创建话题实体
     */
    private static SocialTopic packageEntity(Cursor cursor) {
        SocialTopic topicDetail = new SocialTopic();
        // Columns are looked up by name, so this works with any projection that includes topic_id
        // and topic_version.
        topicDetail.topicId = cursor.getLong(cursor
                .getColumnIndex("topic_id"));
        topicDetail.version = cursor.getLong(cursor
                .getColumnIndex("topic_version"));

        return topicDetail;
    }

    /**
     * It returns the row count reported by the provider, or 0 when local_query() is false.
     */
    public static int update(ContentResolver resolver, long topicId, long version) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return 0;
        }
        Trace.F(topicId + " " + version);
        String where = "topic_id=" + topicId;
        ContentValues values = new ContentValues();
        values.put("topic_version", version);
        // Only topic_version is changed. Rows are matched by exact topic_id.
        return InnerProvider.update(SocialTopicDAO.getTableUri(), values, where, null);
    }

    public static void delete(ContentResolver resolver, long topicId) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return;
        }
        Trace.F(topicId);
        String where = "topic_id=" + topicId;
        InnerProvider.delete(SocialTopicDAO.getTableUri(), where, null);
    }

    /**
     * Both bounds are inclusive. For example, start=10 and end=12 covers ids 10, 11 and 12.
     */
    public static HashMap<Long, Long> getTopics(ContentResolver resolver, long startTopicId, long endTopicId) {
        if (!InnerProvider.local_query()) {
            Trace.T("error");
            return new HashMap<Long, Long>();
        }
        HashMap<Long, Long> result = new HashMap<Long, Long>();
        StringBuilder selection = new StringBuilder();
        selection.append("topic_id").append(">=").append(startTopicId)
                .append(" and ").append("topic_id").append("<=").append(endTopicId);
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(), null, selection.toString(), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SocialTopic topic = packageEntity(cursor);
                    // Rows are keyed by topic id mapped to version. A repeated id keeps the last
                    // version read.
                    result.put(topic.topicId, topic.version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        Trace.F(result.size());
        return result;
    }
}
