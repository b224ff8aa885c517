/*
 * Keeps an enterprise address book in two stores and turns its rows into view_pair lists, alphabet
 * sections and contact objects. The local store is reached through InnerProvider with CONTENT_URI,
 * and the mem store through the DBMemProvider that CoreContext holds. Most updates write both
 * stores: the mem store gets a narrower column set plus an activity column, while email, duty,
 * gender, expression and version go to local only. resotreFromLocal refills an empty mem store
 * from local, and appendASCII then adds type-4 splitter rows that mark letter sections when rows
 * are sorted by pinyin_o. Browsing, listing and search read the mem store. Search first narrows
 * rows with SQL LIKE clauses, then matches each row in Java, as text or as T9 digit sets, to
 * record matched ranges and fill the section list.
 */
package com.obvalin.enterprise.addin.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.DeptInfor;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.EnterpriseInfo;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair.MATCH_ATTRIB;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair.MatchedRange;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalkavsdk.SDKResource;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import app.common.util.text.pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Type codes used by the queries: 1 is the row getCompany reads, 2 rows are listed as departments,
 * 3 rows are the only type getEntEmployeesBySearchKey matches, and 4 rows are the letter splitters
 * appendASCII writes.
 */
@SuppressLint("DefaultLocale")
public class EnterprizeAddrbookDAO {
    /**
     * Every log line goes to logcat at error level under an empty tag and is also passed to
     * Trace.T, so the timing and dump messages below reach both.
     */
    static void Lg(String msg) {
        Log.e("", "EnterprizeWorker--> " + msg);
        Trace.T(msg);
    }

    /**
     * EXEC_SQL URIs take a whole SQL statement as the selection argument. The truncate methods
     * send DELETE FROM enterprize_addrbook through them: this URI for the local store and the MEM_
     * one for the mem store.
     */
    public static final Uri CONTENT_URI_EXEC = Uri
            .parse("content://com.obvalin.teatalkavsdk.guagua.user/EXEC_SQL");

    public static final Uri CONTENT_URI_DROP_TABLE = Uri
            .parse("content://com.obvalin.teatalkavsdk.guagua.user/DROP_TABLE");
    
    public static final Uri MEM_CONTENT_URI_EXEC = Uri
            .parse("content://com.obvalin.enterprise.addin.mem/EXEC_SQL");

    public static final Uri MEM_CONTENT_URI_DROP_TABLE = Uri
            .parse("content://com.obvalin.enterprise.addin.mem/DROP_TABLE");

    // Characters reachable from each digit key of a phone keypad (T9)
    private static char[][] STRS = {
            {'0'}, {'1'}, {'2', 'a', 'b', 'c'}, {'3', 'd', 'e', 'f'}, {'4', 'g', 'h', 'i'},
            {'5', 'j', 'k', 'l'}, {'6', 'm', 'n', 'o'}, {'7', 'p', 'q', 'r', 's'}, {'8', 't', 'u', 'v'},
            {'9', 'w', 'x', 'y', 'z'}
    };

    /**
     * Holds the type-1 row read by getCompany: eid comes from its id column and company_infor from
     * its name column.
     */
    public static class CompanyInfor {
        public long eid;
        public String company_infor;
    }

    /**
     * Deletes the row from the local store and then from the mem store. id is unboxed for the zero
     * check, so a null id throws NullPointerException before anything is deleted, and id 0 is
     * skipped.
     */
    public static void remove(final ContentResolver cr, final Long id) {
        if (id == 0) {
            return;
        }
        InnerProvider.delete(EnterprizeAddrbookTable.CONTENT_URI, "id=?", new String[] {
                Long.toString(id)
        });
        memDB().delete(EnterprizeAddrbookTable.MEM_CONTENT_URI, "id=?", new String[] {
                Long.toString(id)
        });
        Lg("remove " + id);
    }

    /**
     * Null strings, an invalid parent_id and an invalid type leave those columns untouched, so
     * callers can pass only the fields that changed. pinyin_o is recomputed whenever pinyin is
     * given, so sort order follows the new pinyin.
     */
    public static void updateRow(final ContentResolver cr, final long id, final String mobile_num,
            final String name, final String pinyin, final String email, final String duty,
            final String portrait, final long parent_id, final short type) {

        ContentValues values = new ContentValues();
        if (mobile_num != null) {
            values.put("mobile_num", mobile_num);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (pinyin != null) {
            values.put("pinyin", pinyin);
        }

        if (pinyin != null) {
            values.put("pinyin_o", getPinyinOrder(pinyin));
        }

        if (portrait != null) {
            values.put("portrait", portrait);
        }

        if (EnterprizeAddrbookTable.isValidID(parent_id)) {
            values.put("parent_id", parent_id);
        }

        if (EnterprizeAddrbookTable.isValidType(type)) {
            values.put("type", type);
        }

        // update mem
        memDB().update(EnterprizeAddrbookTable.MEM_CONTENT_URI, values,
                "id" + "=?", new String[] {
                        Long.toString(id)
                });

        // update local
        if (email != null) {
            // email and duty are added only after the mem update has run, so they reach the local
            // row alone. The same ContentValues object is reused, so every column sent to mem is
            // also written to local.
            values.put("email", email);
        }

        if (duty != null) {
            values.put("duty", duty);
        }

        InnerProvider.update(EnterprizeAddrbookTable.CONTENT_URI, values,
                "id" + "=?", new String[] {
                        Long.toString(id)
                });
        Lg("updateRow " + id + " " + name);
    }

    /**
     * Follows the same null-skips-column rule as updateRow. activity goes only to the mem row,
     * while expression, gender and version go only to the local row. version is a primitive with
     * no skip value, so it is written to local on every call.
     */
    public static void updateDetail(final ContentResolver cr, final long id,
            final String mobile_num, final String name, final String mood,
            final String expression, final String gender, final String portrait,
            final String pinyin, final long version, final byte activity) {
        ContentValues values = new ContentValues();
        if (mobile_num != null) {
            values.put("mobile_num", mobile_num);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (pinyin != null) {
            values.put("pinyin", pinyin);
        }
        if (pinyin != null) {
            values.put("pinyin_o", getPinyinOrder(pinyin));
        }
        if (mood != null) {
            values.put("mood", mood);
        }
        if (portrait != null) {
            values.put("portrait", portrait);
        }
        // update mem
        values.put("activity", activity);
        // values now holds the shared columns plus activity. This mem update must run before
        // activity is removed for the local update, or mem would lose the activity value.
        memDB().update(EnterprizeAddrbookTable.MEM_CONTENT_URI, values,
                "id" + "=?", new String[] {
                        Long.toString(id)
                });

        // update local
        values.remove("activity");
        if (expression != null) {
            values.put("expression", expression);
        }
        if (gender != null) {
            values.put("gender", gender);
        }
        values.put("version", version);
        InnerProvider.update(EnterprizeAddrbookTable.CONTENT_URI, values,
                "id" + "=?", new String[] {
                        Long.toString(id)
                });
        Lg("updateDetail " + id + " " + name);
    }

    /**
     * Writes only portrait, to local first and then to mem. Unlike updateRow, a null avatarId is
     * stored as a null value rather than skipped.
     */
    public static void updateAvatarId(final ContentResolver cr, final long id, final String avatarId) {
        ContentValues values = new ContentValues();
        values.put("portrait", avatarId);

        InnerProvider.update(EnterprizeAddrbookTable.CONTENT_URI, values,
                "id" + "=?", new String[] {
                        Long.toString(id)
                });

        memDB().update(EnterprizeAddrbookTable.MEM_CONTENT_URI, values,
                "id" + "=?", new String[] {
                        Long.toString(id)
                });
        Lg("updateAvatarId " + id + " " + avatarId);
    }

    /**
     * Reads the first type-1 row from the mem store; the ContentResolver argument is not read,
     * which is why getEnterpriseByUserId can pass null. Returns null both when the query yields no
     * cursor and when no type-1 row exists.
     */
    public static CompanyInfor getCompany(final ContentResolver cr) {
        Cursor cursor;
        cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, new String[] {
                "id",
                "name"
        }, "type" + "=?",
                new String[] {
                    String.valueOf(1)
                }, null);
        if (cursor == null) {
            Lg("getCompany null");
            return null;
        }

        if (cursor.moveToNext()) {
            final CompanyInfor res = new CompanyInfor();
            res.eid = cursor.getLong(0);
            res.company_infor = cursor.getString(1);
            cursor.close();
            Lg("getCompany " + res.eid + " " + res.company_infor);
            return res;
        }
        cursor.close();
        Lg("getCompany emp");
        return null;
    }

    /**
     * Single-row insert into the local store. The mem store is not touched here; insertValueMem
     * covers that side.
     */
    public static void insertValueLocal(ContentResolver cr, final ContentValues values) {
        InnerProvider.insert(EnterprizeAddrbookTable.CONTENT_URI, values);
        Lg("insertValueLocal ");
    }

    public static void insertValueMem(ContentResolver cr, final ContentValues values) {

        memDB().insert(EnterprizeAddrbookTable.MEM_CONTENT_URI, values);
        Lg("insertValueMem ");
    }

    /**
     * Bulk-inserts into the mem store and logs the elapsed milliseconds. dumpMem then logs every
     * row of the mem table, so the total cost grows with the whole table, not just this batch.
     */
    public static void bultInsertMem(ContentResolver cr,
            final ContentValues[] values) {
        long t = System.currentTimeMillis();

        memDB().bulkInsert(EnterprizeAddrbookTable.MEM_CONTENT_URI, values);

        long time = System.currentTimeMillis();

        Lg("bultInsertMem " + values.length + " mem:" + (time - t));
        dumpMem();
    }

    /**
     * Bulk-inserts into the local store, logs the elapsed time, then logs every local row through
     * dumpLocal, so the cost again scales with the whole table.
     */
    public static void bultInsertLocal(ContentResolver cr,
            final ContentValues[] values) {
        long t = System.currentTimeMillis();

        InnerProvider.bulkInsert(EnterprizeAddrbookTable.CONTENT_URI, values);

        long time = System.currentTimeMillis();
        Lg("bultInsertLocal " + values.length + " local:" + (time - t));

        dumpLocal();
    }

    public static void truncateLocal(final ContentResolver cr) {
        InnerProvider.delete(CONTENT_URI_EXEC, "DELETE FROM " + "enterprize_addrbook",
                null);
        Lg("truncateLocal ");

    }

    public static void truncateMem(final ContentResolver cr) {
        memDB().delete(MEM_CONTENT_URI_EXEC, "DELETE FROM " + "enterprize_addrbook",
                null);
        Lg("truncateMem ");
    }

    /**
     * Empties the local store and then the mem store. Afterwards isMemDBEmpty reports true because
     * no type-1 row remains, and a later resotreFromLocal finds the local table empty and stops.
     */
    public static void truncate(final ContentResolver cr) {
        InnerProvider.delete(CONTENT_URI_EXEC, "DELETE FROM " + "enterprize_addrbook",
                null);
        memDB().delete(MEM_CONTENT_URI_EXEC, "DELETE FROM " + "enterprize_addrbook",
                null);

        Lg("truncate ");
    }

    /**
     * Copies the nine shared columns of every local row into the mem store with activity set to 0,
     * then adds the splitter rows. It runs only when isMemDBEmpty sees no company row, so once mem
     * holds a type-1 row, later calls return early.
     */
    public static void resotreFromLocal(final ContentResolver cr) {
        Lg("resotreFromLocal ");
        long t = System.currentTimeMillis();
        if (!isMemDBEmpty()) {
            Lg("resotreFromLocal not empty");
            return;
        }

        String[] projection = {
                "id",  // 0
                "mobile_num", // 1
                "name", //2
                "pinyin", //3
                "portrait", //4
                "parent_id", //5
                "type", //6
                "mood", //7
                "pinyin_o", //8
        };
        final Cursor cursor = InnerProvider.query(EnterprizeAddrbookTable.CONTENT_URI, projection,
                null,
                null, null);

        long rt = System.currentTimeMillis();
        Lg("resotreFromLocal  read:" + (rt - t));

        if (cursor == null) {
            Lg("resotreFromLocal no table");
            return;
        }

        // An empty local table returns here, before appendASCII runs, so an empty book gets no
        // splitter rows.
        if (cursor.getCount() <= 0) {
            cursor.close();
            Lg("resotreFromLocal 0");
            return;
        }

        // One ContentValues is reused for every row. Each pass puts all ten keys again, so nothing
        // from the previous row carries over. The initial 9 is only a capacity hint, and i is then
        // reset to 0 for use as the column index.
        int i = 9;
        final ContentValues values = new ContentValues(i);
        while (cursor.moveToNext()) {
            i = 0;
            values.put("id", cursor.getLong(i++));
            values.put("mobile_num", cursor.getString(i++));
            values.put("name", cursor.getString(i++));
            values.put("pinyin", cursor.getString(i++));
            values.put("portrait", cursor.getString(i++));
            values.put("parent_id", cursor.getLong(i++));
            values.put("type", cursor.getShort(i++));
            values.put("mood", cursor.getString(i++));
            values.put("pinyin_o", cursor.getString(i++));
            values.put("activity", 0);

            // Inserts by table name through DBMemProvider.rawInsert rather than through
            // MEM_CONTENT_URI.
            DBMemProvider.rawInsert("enterprize_addrbook", values);
            Lg("resotreFromLocal " + cursor.getLong(0) + " " + cursor.getString(1) + " "
                    + cursor.getString(2) + " " + cursor.getString(3) + " "
                    + cursor.getString(4) + " " + cursor.getLong(5) + " " + cursor.getShort(6)
                    + " "
                    + cursor.getString(7));

        }
        cursor.close();
        // Splitter rows are added only after all copied rows, and only on this restore path. Their
        // ids start at -2, which leaves -1 for the row that appendUnassignedDept builds.
        appendASCII();
        long th = System.currentTimeMillis();
        Lg("resotreFromLocal " + cursor.getCount() + " mem:" + (th - t));
    }

    private static void dumpLocal() {
        final Cursor cursor = InnerProvider.rawQuery(EnterprizeAddrbookTable.CONTENT_URI, "SELECT * FROM "
                + "enterprize_addrbook");
        dumpCursor(cursor, "mem :");
    }

    private static void dumpMem() {
        final Cursor cursor = memDB().rawQuery("SELECT * FROM "
                + "enterprize_addrbook");
        dumpCursor(cursor, "local :");
    }

    /**
     * Logs each row as name:value pairs. Only string and integer columns show a value; other
     * types, such as null, float or blob, print the column name alone. The cursor is closed at the
     * end.
     */
    private static void dumpCursor(Cursor cursor, final String prefix) {

        while (cursor.moveToNext()) {
            int colCnt = cursor.getColumnCount();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < colCnt; i++) {
                buf.append(cursor.getColumnName(i)).append(":");
                int type = cursor.getType(i);
                switch (type) {
                    case Cursor.FIELD_TYPE_STRING:
                        buf.append(cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        buf.append(cursor.getInt(i));
                        break;
                    default:
                        break;
                }
            }
            Lg(prefix + buf.toString());
        }

        cursor.close();
    }

    /**
     * Logs name, pinyin and pinyin_o of every local row in pinyin_o order, which shows how the '{'
     * prefix pushes non-letter entries after z. It is called at the start of
     * getAllEnterpriseEmpChat.
     */
    private static void dump() {
        StringBuffer buf = new StringBuffer("SELECT ");
        buf.append("name");
        buf.append(",").append("pinyin");
        buf.append(",").append("pinyin_o");       
        buf.append(" FROM ").append("enterprize_addrbook");
        buf.append(" ORDER BY ")
                .append("pinyin_o")
                .append(" ASC");
        final Cursor cursor = InnerProvider.rawQuery(EnterprizeAddrbookTable.CONTENT_URI, buf.toString());

        while (cursor != null && cursor.moveToNext()) {
        		String row = new StringBuffer().append(cursor.getString(0))
        				.append(" ")
        				.append(cursor.getString(1)).append(" ").append(cursor.getString(2)).append(" ").toString();
            Trace.T(row);
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * Builds the sort key stored as pinyin_o: pinyin is lowercased with the default locale and,
     * when its first character is not a to z, prefixed with '{', which sorts right after 'z' in
     * byte order. Example: "Zhang" gives "zhang" and "8hao" gives "{8hao". Null or empty pinyin
     * gives null. Any non-null result therefore starts with a lowercase letter or '{', which
     * getEntEmployeesBySearchKey relies on when it maps that character to a section.
     */
    private static String getPinyinOrder(String pinyin) {
        String py = null;
        if (pinyin != null && !pinyin.isEmpty()) {
            py = pinyin.toLowerCase();
            char a = py.charAt(0);
            if (a < 'a' || a > 'z') {
                py = "{" + py;
            }
        }

        return py;
    }

    /**
     * Looks the id up in the local store and returns all its columns as converted by
     * cursorToContentValuesLocal. null means either the query gave no cursor or no row has this
     * id.
     */
    public static ContentValues getValuesByID(final ContentResolver cr,
            long id) {
        long t = System.currentTimeMillis();
        ContentValues retvalue = null;

        final Cursor cursor = InnerProvider.query(EnterprizeAddrbookTable.CONTENT_URI, null,
                "id" + "=?", new String[] {
                    String.valueOf(id)
                }, null);
        if (cursor == null) {
            Lg("getValuesByID null");
            return null;
        }

        if (cursor.moveToNext()) {
            retvalue = EnterprizeAddrbookTable
                    .cursorToContentValuesLocal(cursor);
            cursor.close();
            long rt = System.currentTimeMillis();
            Lg("ContentValues " + retvalue + " tm: " + (rt - t));
            return retvalue;
        }

        cursor.close();
        Lg("ContentValues emp  tm: " + ((System.currentTimeMillis() - t)));
        return null;
    }

    /**
     * Builds a TContact from the first mem row with this id and flags it with setEut(true).
     * Returns null when there is no cursor or no matching row.
     */
    public static TContact getContactByUserId(final ContentResolver cr,
            long id) {

        String[] projection = {
                "name",
                "portrait",
                "mobile_num",
                "activity"
        };

        StringBuffer where = new StringBuffer("id")
                .append("=?");

        StringBuffer args = new StringBuffer(String.valueOf(id));
        Cursor cursor;

        cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                where.toString(), new String[] {
                        args.toString()
                }, null);

        if (cursor == null) {
            Lg("getValuesByID null");
            return null;
        }

        while (cursor.moveToNext()) {
            TContact tcontact = new TContact();
            tcontact.setUserId(id);
            tcontact.setRcsName(cursor.getString(0));
            tcontact.setRcsAvatarId(cursor.getString(1));
            tcontact.setMobileNum(cursor.getString(2));
            tcontact.setActiveStatus(1); // 直接设置为1
            tcontact.setEut(true);
            cursor.close();
            Lg("getContactByUserId " + tcontact.getRcsName() + " activity: "
                    + tcontact.getActiveStatus());
            return tcontact;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads the row with SELECT * by position, so it depends on the mem table's column order: 0 is
     * id, 1 mobile_num, 2 name, and 4 the value used as the portrait CRC. userID is a long
     * appended as a number, so no quoting is involved. The method fills both a TUser and the
     * TContact that wraps it.
     */
    public static TContact getEmployerById(long userID) {

        StringBuffer buf = new StringBuffer("SELECT * FROM ");
        buf.append("enterprize_addrbook").append(" WHERE ");
        buf.append("id").append(" = ")
                .append(userID);
        final Cursor cursor = memDB().rawQuery(buf.toString());

        if (cursor != null && cursor.moveToNext()) {
            TContact tcontact = new TContact();
            TUser user = new TUser();
            user.setUserId(cursor.getLong(0));
            user.setPhoneNumber(cursor.getString(1));
            user.setName(cursor.getString(2));
            user.setPortraitCrc(cursor.getString(4));
            tcontact.setRcsUser(user);
            tcontact.setUserId(cursor.getLong(0));
            tcontact.setMobileNum(cursor.getString(1));
            tcontact.setRcsName(cursor.getString(2));
            tcontact.setPortraitCrc(cursor.getString(4));
            cursor.close();
            return tcontact;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Returns null when the query gives no cursor, 0 when the child id has no mem row, and
     * otherwise the row's parent_id. A result of 0 therefore stands for both a missing child and a
     * root-level parent.
     */
    public static Long getParentDetpID(final ContentResolver cr,
            long child_id) {
        Cursor cursor;

        cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, new String[] {
                "parent_id"
        }, "id" + "=?",
                new String[] {
                    String.valueOf(child_id)
                }, null);
        if (cursor == null) {
            Lg("getParentDetpID null");
            return null;
        }

        if (cursor.moveToNext()) {
            long pp = cursor.getLong(0);
            cursor.close();
            Lg("getParentDetpID " + pp);
            return pp;
        }
        cursor.close();
        Lg("getParentDetpID emp");
        return 0L;
    }

    /**
     * Resolves the parent id, then reads that row's name from the mem store. Returns null unless a
     * row with that parent id exists there, which includes the case where the child was missing
     * and the id came back as 0.
     */
    public static DeptInfor getParentDetp(final ContentResolver cr,
            long child_id) {
        Long pid = getParentDetpID(cr, child_id);
        if (pid == null) {
            return null;
        }
        Cursor cursor;

        cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, new String[] {
                "name"
        }, "id" + "=?",
                new String[] {
                    pid.toString()
                }, null);

        if (cursor == null) {
            Lg("getParentDetp null");
            return null;
        }

        if (cursor.moveToNext()) {
            DeptInfor deptinfo = new DeptInfor(pid, cursor.getString(0));
            cursor.close();
            Lg("DeptInfor " + deptinfo.id + " " + deptinfo.name);
            return deptinfo;
        }

        cursor.close();
        Lg("DeptInfor emp");
        return null;
    }

    /**
     * Builds, without inserting, a root-level department row (type 2, parent_id 0) with the
     * reserved id -1 and the name from SDKResource. pinyin_o is not set, so this row has no sort
     * key unless the caller adds one.
     */
    public static ContentValues appendUnassignedDept() {
        ContentValues values = new ContentValues();
        final String name = SDKResource.getResource().getAssignedDept();

        final String pinyin = PinyinConverter.getInstance().toPinyin(name);
        values.put("id", -1L);
        values.put("name", name);
        values.put("pinyin", pinyin);
        values.put("parent_id", 0L);
        values.put("type", (short) 2);
        Lg("appendUnassignedDept " + name + " " + pinyin);
        return values;
    }

    /**
     * Column set for the mem store: email, duty and gender are left out, and pinyin_o is derived
     * with getPinyinOrder.
     */
    public static ContentValues getContentValueMem(long id, String mobile_num,
            String name, String pinyin, String portrait, long parent_id,
            short type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("mobile_num", mobile_num);
        values.put("name", name);
        values.put("pinyin", pinyin);
        values.put("portrait", portrait);
        values.put("parent_id", parent_id);
        values.put("type", type);
        values.put("pinyin_o",
                getPinyinOrder(pinyin));
        return values;
    }

    /**
     * Column set for the local store: getContentValueMem's columns plus email, duty and gender,
     * with activity not included.
     */
    public static ContentValues getContentValueLocal(long id, String mobile_num,
            String name, String pinyin, String email, String duty,
            String portrait, long parent_id, short type,
            String gender) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("mobile_num", mobile_num);
        values.put("name", name);
        values.put("pinyin", pinyin);
        values.put("email", email);
        values.put("duty", duty);
        values.put("portrait", portrait);
        values.put("parent_id", parent_id);
        values.put("type", type);
        values.put("gender", gender);
        values.put("pinyin_o",
                getPinyinOrder(pinyin));
        return values;
    }

    /**
     * Lists mem rows that have parent_id 0 and type 2 or 3. type DESC puts type-3 rows before
     * type-2 departments, and each group is ordered by pinyin. The type is narrowed to a byte for
     * view_pair.
     */
    public static List<view_pair> loadRootNodeList(ContentResolver cr) {
        long t = System.currentTimeMillis();
        StringBuffer buf = new StringBuffer("(");
        buf.append("type").append("=")
                .append(2).append(" OR ");
        buf.append("type").append("=")
                .append(3).append(" ");
        buf.append(") AND ");
        buf.append("parent_id").append("=0");

        String[] projection = {
                "id",
                "name",
                "portrait",
                "type",
                "mood"
        };

        StringBuffer sort = new StringBuffer("type")
                .append(" DESC");
        sort.append(", ").append("pinyin")
                .append(" ASC");

        final Cursor cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                buf.toString(),
                null, sort.toString());

        if (cursor == null) {
            Lg("loadRootNodeList null");
            return null;
        }

        final ArrayList<view_pair> list = new ArrayList<view_pair>();

        while (cursor.moveToNext()) {
            list.add(new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), (byte) cursor.getShort(3), cursor
                            .getString(4)));
        }
        cursor.close();
        long th = System.currentTimeMillis();
        Lg("loadRootNodeList  mem:" + (th - t));
        return list;
    }

    /**
     * Lists only the type-2 rows whose parent is parent_id, ordered by pinyin. parent_id is a long
     * appended as a number.
     */
    public static List<view_pair> loadChildrenDepts(ContentResolver cr,
            long parent_id) {
        long t = System.currentTimeMillis();

        StringBuffer buf = new StringBuffer("(");
        buf.append("type").append("=")
                .append(2).append(" ");

        buf.append(") AND ");
        buf.append("parent_id").append("=")
                .append(parent_id);

        String[] projection = {
                "id",
                "name",
                "portrait",
                "type",
                "mood"
        };

        StringBuffer sort = new StringBuffer("pinyin");
        sort.append(" ASC");

        final Cursor cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                buf.toString(),
                null, sort.toString());

        if (cursor == null) {
            Lg("loadChildrenDepts null");
            return null;
        }

        final ArrayList<view_pair> list = new ArrayList<view_pair>();

        while (cursor.moveToNext()) {
            list.add(new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), (byte) cursor.getShort(3), cursor
                            .getString(4)));
        }
        cursor.close();
        long th = System.currentTimeMillis();
        Lg("loadChildrenDepts " + parent_id + "  mem:" + (th - t));
        return list;
    }

    /**
     * Lists type-3 children of parent_id, plus type-2 children when bDept is set, with type-3 rows
     * first. With bDept false the selection becomes (type=3 ) AND parent_id=N.
     */
    public static List<view_pair> loadChildrenNodes(ContentResolver cr,
            long parent_id, boolean bDept) {
        long t = System.currentTimeMillis();

        StringBuffer buf = new StringBuffer();
        buf.append("(");
        if (bDept) {
            buf.append("type").append("=")
                    .append(2)
                    .append(" OR ");
        }
        buf.append("type").append("=")
                .append(3).append(" ");

        buf.append(") AND ");

        buf.append("parent_id").append("=")
                .append(parent_id);

        String[] projection = {
                "id",
                "name",
                "portrait",
                "type",
                "mood"
        };

        StringBuffer sort = new StringBuffer("type")
                .append(" DESC");
        sort.append(", ").append("pinyin")
                .append(" ASC");

        final Cursor cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                buf.toString(),
                null, sort.toString());

        if (cursor == null) {
            Lg("loadChildrenNodes null");
            return null;
        }

        final ArrayList<view_pair> list = new ArrayList<view_pair>();

        while (cursor.moveToNext()) {
            list.add(new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), (byte) cursor.getShort(3), cursor
                            .getString(4)));
        }
        cursor.close();
        long th = System.currentTimeMillis();
        Lg("loadChildrenNodes " + parent_id + " " + bDept
                + " mem:" + (th - t));
        return list;
    }

    /**
     * Returns true only when the mem store has a row with this id; a null cursor counts as not
     * found.
     */
    public static boolean isIDExist(ContentResolver cr, long id) {
        Cursor cursor;
        cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, new String[] {
                "parent_id"
        }, "id" + "=?",
                new String[] {
                    String.valueOf(id)
                }, null);

        if (cursor == null) {
            Lg("isIDExist false");
            return false;
        }

        boolean b;
        if (cursor.moveToNext()) {
            b = true;
            cursor.close();
            Lg("isIDExist true");
            return b;
        } else {
            b = false;
        }
        cursor.close();
        Lg("isIDExist false");
        return b;

    }

    /**
     * Clears only the mem table, and only when CoreContext has a mem store. The local store is
     * kept, so resotreFromLocal can refill mem later.
     */
    public static void onLogoff() {
        if (memDB() == null) {
            return;
        }
        truncateMem(null);
    }

    /**
     * Inserts 27 type-4 splitter rows into the mem table, one per letter a to z and one for '{',
     * with ids from -2 down to -28 and pinyin_o equal to the character. When sorted by pinyin_o,
     * the row "a" lands just before every key starting with a, because a one-character prefix
     * sorts before longer keys. Likewise "{" lands before every key that getPinyinOrder prefixed.
     */
    public static void appendASCII() {
        long cid = -2;
        final String s = "abcdefghijklmnopqrstuvwxyz{";
        for (int pos = 0; pos < s.length(); pos++) {
            
            String name = s.substring(pos, pos + 1);
            StringBuffer buf = new StringBuffer("INSERT INTO ").append("enterprize_addrbook");
            buf.append(" (");
            
            buf.append("id");
            buf.append(", ").append("name");           
            buf.append(", ").append("pinyin_o");
            buf.append(", ").append("type");
            buf.append(")");
            buf.append(" VALUES (");
            buf.append(cid);
            buf.append(", '").append(name).append("'");
            buf.append(", '").append(name).append("'");
            buf.append(", ").append(4);
            buf.append(")");
            DBMemProvider.rawExecSQL(buf.toString());
            cid--;
        }

        Lg("appendASCII ");
    }

    /**
     * Treats the mem store as empty when it has no type-1 row, whatever else it holds.
     */
    public static boolean isMemDBEmpty() {
        final CompanyInfor company = getCompany(CoreContext.getInstance()
                .getContext().getContentResolver());
        if (company == null) {
            Lg("isMemDBEmpty true");
            return true;
        }

        Lg("isMemDBEmpty false");
        return false;
    }

    public static final boolean bHaveSplitter = true;

    /**
     * Builds the full sectioned list from the mem store: type-3 rows, type-2 rows when bDept is
     * set, and the type-4 splitters, sorted by LOWER(pinyin_o) because is_chinese returns true.
     * secs receives one AlphaSection per letter that has items, with position set to the index of
     * the section's last item. Each view_pair gets its sec_position and a bsec_first flag. Empty
     * sections are dropped and the '{' section is renamed '#'.
     */
    public static List<view_pair> getAllEnterpriseEmp(ContentResolver cr, boolean bDept,
            List<AlphaSection> secs) {
        long t = System.currentTimeMillis();
        boolean b = is_chinese();

        // Selection is left unbalanced so that GROUP BY (id can be appended
        StringBuffer buf = new StringBuffer();
        if (bDept) {
            buf.append("type").append("=")
                    .append(2).append(" OR ");
        }
        buf.append("type").append("=")
                .append(3).append(" OR ");
        buf.append("type").append("=")
                .append(4);
        buf.append(") ");

        buf.append("GROUP BY (").append("id");

        String[] projection = {
                "id",
                "name",
                "portrait",
                "type",
                "mood"
        };

        StringBuffer sort = null;
        if (b) {
            sort = new StringBuffer("LOWER(");
            sort.append("pinyin_o");
            sort.append(") ASC");
        } else {
            sort = new StringBuffer("LOWER(");

            sort.append("name").append(") ASC");
        }

        // Splitter rows are part of this result. Because each sorts just ahead of the entries of
        // its letter, each one opens the section for the rows that follow it.
        final Cursor cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                buf.toString(), null,
                sort.toString());

        if (cursor == null) {
            Lg("getAllEnterpriseEmp return null");
            return null;
        }

        final List<view_pair> itemList = new ArrayList<view_pair>();
        final List<view_pair> itemListNoSec = new ArrayList<view_pair>();

        // position is the index of the last item placed in itemList (-1 before any). type is 4
        // right after a splitter row and is otherwise set from the item's getDep().
        int position = -1;
        short type = 0;
        view_pair vp;
        boolean bSec = false;
        while (cursor.moveToNext()) {
            short tp = cursor.getShort(3);
            // A splitter directly after another means the earlier section got no items, so that
            // section is removed. The section being closed gets the index of its last item, and
            // the new section starts with the same value until it is closed in turn.
            if (tp == 4) {
            	if(type == 4){
            		secs.remove(secs.size() - 1);
            	}
                if (!secs.isEmpty()) {
                    AlphaSection section = secs.get(secs.size() - 1);
                    section.position = position;
                }
                final String s = cursor.getString(1);
                secs.add(new AlphaSection(s, position));
                bSec = true;
                type = 4;
                continue;
            }
            vp = new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), (byte) cursor.getShort(3), cursor.getString(4));
            // Rows that sort before the first splitter, such as rows with a NULL pinyin_o (SQLite
            // orders NULL first), are held back and later placed into the '#' section.
            if (secs.isEmpty()) {
                itemListNoSec.add(vp);
                continue;
            }

            // Each item records the index of its section in secs. The first item after a splitter
            // is marked bsec_first.
            vp.sec_position = secs.size() - 1;
            if (bSec) {
                vp.bsec_first = bSec;
                bSec = false;
            }
            itemList.add(vp);
            type = vp.getDep();
            position++;
        }

        cursor.close();
        
        // After the loop, a trailing splitter with no items is dropped, the final section is
        // closed at the last item index, and a final '{' section is shown as '#'.
        if(type == 4){
    		secs.remove(secs.size() - 1);
    	}
        boolean bMorePos = true;
        if (!secs.isEmpty()) {
            AlphaSection section = secs.get(secs.size() - 1);
            section.position = position;
            if(section.cToken.equals("{")){
            	section.cToken = "#";
            	bMorePos = false;
            }
        }
        
        // If the list already ends with a '#' section, the held-back rows join it; otherwise a new
        // '#' section is added for them.
        if(bMorePos && !itemListNoSec.isEmpty()){
        	//need to add # section
        	secs.add(new AlphaSection("#", position));
        }

        // secPosition is the first index after the previous section's last item, which is where
        // the last section begins. Held-back rows are inserted there, and every row from there to
        // the end is re-marked as belonging to the last section. Example: items A1 under a and D1
        // under '{', plus held-back X, give sections a(0) and #(1). secPosition = 0+1 = 1, the
        // list becomes [A1, X, D1], X is bsec_first, D1 is not, both get sec_position 1, and #
        // moves to 2.
        int secPosition = 0;
        if (!itemListNoSec.isEmpty()) {
            if (secs.size() >= 2) {
                secPosition = secs.get(secs.size() - 2).position + 1;
            }

            itemList.addAll(secPosition, itemListNoSec);
            int sz = itemList.size();
            for (int i = secPosition; i < sz; i++) {
                view_pair cur = itemList.get(i);
                cur.bsec_first = (i == secPosition);
                cur.sec_position = secs.size() - 1;
            }
            
            secs.get(secs.size() - 1).position = sz - 1;
            
        }

        long th = System.currentTimeMillis();

        Lg("getAllEnterpriseEmp " + bDept + " mem:" + (th - t));
        Trace.T(itemList.toString());
        return itemList;
    }
    
    
    /**
     * Builds the same kind of sectioned list as getAllEnterpriseEmp with a wider projection, after
     * dump() logs the local table. Here a section's position is the index of its first item rather
     * than its last, and rows before the first splitter stay at the top with no section.
     */
    public static List<view_pair> getAllEnterpriseEmpChat(ContentResolver cr, boolean bDept,
            List<AlphaSection> secs) {
        boolean b = is_chinese();
        dump();
        // Selection is left unbalanced so that GROUP BY (id can be appended
        StringBuffer buf = new StringBuffer();
        if (bDept) {
            buf.append("type").append("=")
                    .append(2).append(" OR ");
        }
        buf.append("type").append("=")
                .append(3).append(" OR ");
        buf.append("type").append("=")
                .append(4);
        buf.append(") ");

        buf.append("GROUP BY (").append("id");

        String[] projection = {
                "id",
                "mobile_num",
                "name",
                "pinyin",
                "portrait",
                "type",
                "mood"
        };

        StringBuffer sort = null;
        if (b) {
            sort = new StringBuffer("pinyin_o");
            sort.append(" ASC");
        } else {
            sort = new StringBuffer("LOWER(");

            sort.append("name").append(") ASC");
        }

        final Cursor cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                buf.toString(), null,
                sort.toString());

        if (cursor == null) {
            Lg("getAllEnterpriseEmp return null");
            return null;
        }

        final List<view_pair> itemList = new ArrayList<view_pair>();
        view_pair vp;
        boolean bSec = false;
        int position = -1;
        while (cursor.moveToNext()) {
            short tp = cursor.getShort(5);
            // Splitter rows become sections with position -1. The first item after them fills in
            // every pending section at once, so consecutive empty sections all point to that next
            // item. '{' is renamed '#'.
            if (tp == 4) {

            	String name = cursor.getString(2);
            	name = checkSplitterName(name);
            	secs.add(new AlphaSection(name, -1));
                bSec = true;
                continue;
            }
            vp = new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2),cursor.getString(3), cursor.getString(4), (byte) cursor.getShort(5), cursor.getString(6));
            itemList.add(vp);
            position++;
            if(bSec){
            	fillSecsPosition(secs, position);
            	bSec = false;
            }
        }

        cursor.close();
        // Sections still pending after the last item, such as trailing letters with no entries,
        // get position equal to the item count, one past the end.
        fillSecsPosition(secs, position + 1);

        return itemList;
    }
    
    /**
     * Sets every section whose position is still negative to the given index, scanning the whole
     * list from the end. Sections already placed keep their value.
     */
    private static void fillSecsPosition(List<AlphaSection> secs, int position){
    	int sz = (short)(secs.size() - 1);
    	while(sz >=0){
    		AlphaSection as = secs.get(sz);
    		if(as.position < 0){
    			as.position = position;
    		}
    		sz--;
    	}
    }
    
    /**
     * Reads the local store and returns a flat list with no sections. Only type 3 rows, plus type
     * 2 rows when bDept is set, are selected, so no splitter rows appear. Type-3 rows come first
     * and each group is ordered by pinyin. The selection uses the same unbalanced GROUP BY form as
     * getAllEnterpriseEmp.
     */
    public static List<view_pair> getAllEnterpriseEmpWithoutLine(ContentResolver cr,
            boolean bDept) {
        long t = System.currentTimeMillis();

        // Selection is left unbalanced so that GROUP BY (id can be appended
        StringBuffer buf = new StringBuffer();
        if (bDept) {
            buf.append("type").append("=")
                    .append(2)
                    .append(" OR ");
        }
        buf.append("type").append("=")
                .append(3).append(") ");
        buf.append("GROUP BY (").append("id");

        String[] projection = {
                "id",
                "mobile_num",
                "name",
                "portrait",
                "type",
                "mood"
        };

        StringBuffer sort = null;
        sort = new StringBuffer("type").append(" DESC").append(", ");
        sort.append("pinyin").append(" ASC");
        Cursor cursor;
        cursor = InnerProvider.query(EnterprizeAddrbookTable.CONTENT_URI, projection,
                buf.toString(), null,
                sort.toString());

        if (cursor == null) {
            Lg("getAllEnterpriseEmp return null");
            return null;
        }

        final List<view_pair> itemList = new ArrayList<view_pair>();

        while (cursor.moveToNext()) {
        	itemList.add(new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), (byte) cursor.getShort(4), cursor
                            .getString(5)));
        }

        cursor.close();

        long th = System.currentTimeMillis();

        Lg("getAllEnterpriseEmp " + bDept + " mem:" + (th - t));

        return itemList;
    }
    
    /**
     * Maps the '{' splitter name to the displayed '#'; every other name is returned unchanged.
     */
    private static String checkSplitterName(String name){
    	char cs = name.charAt(0);
    	if(cs == '{'){
    		return "#";
    	}
    	
    	return name;
    }

    /**
     * Appends 27 sections, a to z and then '#', all at position -1, so an index equals letter
     * minus 'a' and index 26 is '#'. setSecs depends on this layout starting at index 0, so secs
     * must be empty beforehand.
     */
    private static void initSecs(List<AlphaSection> secs) {
        final String s = "abcdefghijklmnopqrstuvwxyz#";
        for (int pos = 0; pos < s.length(); pos++) {
            secs.add(new AlphaSection(s.substring(pos, pos + 1), -1));
        }
    }

    /**
     * Maps the character to its section index (97 is 'a', so '{' maps to 26, the '#' section). It
     * then walks back toward 'a', giving secPos to each section still at -1 and stopping at the
     * first one already set, so empty letters point at the next letter that has rows. Example: a
     * first hit on 'l' at 0 sets a..l to 0; a later 'w' at 3 sets m..w to 3 and stops at l. A
     * character outside a–z and '{' indexes outside the list and throws.
     */
    private static void setSecs(List<AlphaSection> secs, Character ch,
            int secPos) {

        int pos = ch.charValue() - 97;
        AlphaSection as = secs.get(pos);

        while (pos >= 0) {
            as = secs.get(pos);
            if (as.position >= 0) {
                break;
            } else {
                as.position = secPos;
            }
            pos--;
        }
    }

    /**
     * Turns a key of letters and digits into a LIKE pattern that matches those characters in order
     * with anything between them: "zs" becomes "z%s", used as '%z%s%'. Any other character,
     * including a space or a quote, makes it return null, and the caller then leaves out the
     * pinyin clause. Because only letters and digits pass, the pattern contains no quote and is
     * appended without doubling.
     */
    private static String getNameKey(final String name) {
    	boolean first = false;
    	final StringBuffer buf = new StringBuffer();
    	int l = name.length();
    	for (int i = 0; i < l; i++) {
			final char c = name.charAt(i);
			if(!Character.isLetterOrDigit(c)){
				return null;
			}else{
				if(first){
					buf.append("%");
				}
				buf.append(c);
				
				if(!first){
					first = true;
				}
			}			
		}
    	return buf.toString();
    }

    /**
     * Fetched from CoreContext on every call rather than cached, so the DAO follows whatever mem
     * store CoreContext currently holds.
     */
    private static DBMemProvider memDB() {
        return CoreContext.getInstance().getMemDB();
    }

    /**
     * Searches type-3 mem rows. SQL LIKE clauses give a coarse candidate set, then each row is
     * matched in Java and kept only when a match range is found. secs is filled with the a–z/#
     * layout pointing to where each initial letter starts. bNickName selects text search;
     * otherwise the key is read as T9 digits. On the T9 path searchKey must be non-empty, because
     * buildT9Key reads its first character.
     */
    public static List<view_pair> getEntEmployeesBySearchKey(
            ContentResolver cr, String searchKey,
            List<AlphaSection> secs, boolean bNickName) {
        long t = System.currentTimeMillis();
        boolean b = is_chinese();
        StringBuffer buf = new StringBuffer();
        
        buf.append("(");
        buf.append("type").append("=")
                .append(3).append(" )");

        String nameKey = null;
        // nameKey is built only for text search; see getNameKey for the in-order pattern.
        if(bNickName){
        	nameKey = getNameKey(searchKey) ;
        }

        // Quotes doubled so the key stays inside the SQL string literal
        final String sqlKey = searchKey.replace("'", "''");

        String name = null;
        if (!bNickName) {
            // T9 path: the SQL filter covers only the first typed key, and the full key is checked
            // by filter_by_regexp_t9 below.
            name = buildT9Key(searchKey, b);
        } else {
            if (b) {
                StringBuffer n = new StringBuffer();
                // Text search with is_chinese true matches the raw key inside mobile_num or name,
                // or the in-order pattern inside pinyin.
                n.append("mobile_num")
                        .append(" like '%").append(sqlKey).append("%' OR ");
                n.append("name").append(" like '%")
                        .append(sqlKey).append("%' ");
                if(nameKey != null){
                	 n.append(" OR ")
                     .append("pinyin")
                     .append(" like '%").append(nameKey).append("%' ");
                } 
                name = n.toString();
            } else {
                StringBuffer n = new StringBuffer();
                n.append("mobile_num")
                        .append(" like '%").append(sqlKey).append("%' OR ");
                n.append("name").append(" like '%")
                        .append((nameKey == null ? sqlKey : nameKey)).append("%' ");
                name = n.toString();
            }
        }

        // The selection ends with one more ')' than it opens before GROUP BY (id, the same
        // unbalanced form commented in getAllEnterpriseEmp.
        buf.append(" AND ");
        buf.append("(").append(name).append(")");
        buf.append(")");
        buf.append(" GROUP BY (").append("id");
        String[] projection = {
                "id",
                "name",
                "portrait",
                "type",
                "pinyin",
                "mobile_num",
                "activity",
                "pinyin_o"
        };

        // pinyin_o order lets the section scan below see each initial letter as one contiguous
        // run.
        StringBuffer sort = null;
        if (b) {
            sort = new StringBuffer("pinyin_o");
            sort.append(" ASC");
        } else {
            sort = new StringBuffer("name");
            sort.append(" ASC");
        }

        Cursor cursor = memDB().query(EnterprizeAddrbookTable.MEM_CONTENT_URI, projection,
                buf.toString(), null,
                sort.toString());

        if (cursor == null) {
            Lg("getEntEmployeesBySearchKey null");
            return null;
        }

        int len = searchKey.length();
        char[] search = null;
        char[][] nums = null;

        // Text search compares against a lowercased key. T9 search turns each typed character into
        // its candidate set; for example, "94" gives {9,w,x,y,z} and {4,g,h,i}.
        if (bNickName) {
            search = searchKey.toLowerCase(Locale.getDefault()).toCharArray();
        } else {
            nums = new char[len][];
            for (int i = 0; i < len; i++) {
                nums[i] = getT9Str(searchKey.charAt(i));
            }
        }

        final ArrayList<view_pair> list = new ArrayList<view_pair>();
        view_pair tmp = null;
        MatchedRange[] mrs = null;

        // secs is laid out by initSecs before the scan. tag starts at character 0, so the first
        // kept row always opens its section.
        initSecs(secs);
        Character tag = 0;
        while (cursor.moveToNext()) {
            tmp = new view_pair(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(2), (byte) cursor.getShort(3),
                    cursor.getString(4), cursor.getString(5), (byte) cursor.getShort(6));
            if (bNickName) {
                mrs = filter_by_regexp(tmp, b, search);
            } else {
                mrs = filter_by_regexp_t9(tmp, b, nums);
            }

            if (mrs == null) {
                continue;
            }

            // Sections come from the first character of pinyin_o, which getPinyinOrder keeps
            // within a–z or '{'; a row with no pinyin_o would throw here. When that character
            // changes, list.size() is recorded as the start of its section.
            String py = cursor.getString(7);

            final Character nf = py.charAt(0);
            if (nf.charValue() != tag.charValue()) {
                tag = nf;
                setSecs(secs, tag, list.size());
            }

            list.add(tmp);
        }

        cursor.close();
        
        int l = list.size();
        // Closing call: '{' maps to index 26, so '#' and any letters still unset before it get the
        // list size. If '{' rows were kept, '#' is already set and nothing changes.
        setSecs(secs, '{', l);
        long th = System.currentTimeMillis();
        Lg("getEntEmployeesBySearchKey  mem:" + (th - t));

        return list;
    }

    /**
     * Returns true unconditionally, so every caller takes its pinyin branch: pinyin_o sorting, the
     * contiguous name match and the pinyin abbreviation match.
     */
    private static boolean is_chinese() {
        return true;
    }

    /**
     * A digit maps to its keypad row from STRS, which begins with the digit itself; for example,
     * '2' gives {2,a,b,c}. Any other character stands for itself alone, so letters typed in T9
     * mode still match literally.
     */
    private static char[] getT9Str(char c) {
        if (c >= '0' && c <= '9') {
            return STRS[c - '0'];
        }

        return new char[] {
            c
        };
    }

    /**
     * Builds an OR of LIKE clauses for each candidate of the first key only; with bHead the pinyin
     * column is included. Example: key "5" with bHead gives, for each of 5, j, k and l, mobile_num
     * like '%c%' OR name like '%c%' OR pinyin like '%c%', all joined by OR. Any row containing one
     * of those characters passes, which is why the exact check runs afterwards.
     */
    private static String buildT9Key(final String key, boolean bHead) {
        StringBuffer n;
        String name;
        boolean first = true;
        int k;
        n = new StringBuffer();
        char[] ss = getT9Str(key.charAt(0));

        if (bHead) {

            for (k = 0; k < ss.length; k++) {
                // Quotes doubled so the character stays inside the SQL string literal
                final String c = String.valueOf(ss[k]).replace("'", "''");
                if (!first) {
                    n.append(" OR ");
                }
                n.append("mobile_num")
                        .append(" like '%").append(c).append("%' OR ");
                n.append("name")
                        .append(" like '%").append(c).append("%' OR ");
                StringBuffer sb = new StringBuffer();
                sb.append("pinyin")
                        .append(" like '%").append(c).append("%' ");
                n.append(sb.toString());

                if (first) {
                    first = false;
                }
            }

        } else {

            for (k = 0; k < ss.length; k++) {
                // Quotes doubled so the character stays inside the SQL string literal
                final String c = String.valueOf(ss[k]).replace("'", "''");
                if (!first) {
                    n.append(" OR ");
                }
                n.append("mobile_num")
                        .append(" like '%").append(c).append("%' OR ");
                n.append("name")
                        .append(" like '%").append(c).append("%' ");
                if (first) {
                    first = false;
                }
            }
        }

        name = n.toString();
        return name;
    }

    /**
     * Combines the person's local row, the local row of its parent_id as the department (empty
     * name when missing) and the mem company row (empty name when missing). Returns null when the
     * person has no local row.
     */
    public static EnterpriseInfo getEnterpriseByUserId(final long userId) {
        EnterpriseInfo ent = null;

        final ContentValues valmine = getValuesByID(null, userId);
        if (valmine == null) {
            return null;
        }

        final ContentValues valdept = getValuesByID(null,
                valmine.getAsLong("parent_id"));
        final CompanyInfor company = getCompany(null);

        if (valmine != null) {
            ent = new EnterpriseInfo(userId,
                    valmine.getAsString("name"),
                    valmine.getAsString("gender"),
                    valmine.getAsString("mobile_num"),
                    valmine.getAsString("email"), (valdept == null ? ""
                            : valdept.getAsString("name")),
                    valmine.getAsString("duty"),
                    company == null ? "" : company.company_infor);
        }
        return ent;
    }

    /**
     * Returns true when rfv equals any candidate in search, for example 'k' against {5,j,k,l}.
     */
    private static boolean multi_check(char rfv, char[] search) {
        final int len = search.length;
        for (int i = 0; i < len; i++) {
            if (rfv == search[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the first place where the lowercased k contains search as a contiguous run and returns
     * that single range (start, length). search must already be lowercase, as the caller prepares
     * it. Example: k "Zhang Wei" with search "wei" gives (6,3). A null k or no match gives null.
     */
    @SuppressLint("DefaultLocale") private static MatchedRange[] check_key_simple(final String k,
            char[] search) {
        if (k == null) {
            return null;
        }

        final int len = k.length();
        final int slen = search.length;
        final String checked = k.toLowerCase();

        for (int i = 0; i < len; i++) {
            MatchedRange ranges = null;
            {
                if (i + slen <= len) {
                    int j = 0;
                    for (; j < slen; j++) {
                        if (checked.charAt(i + j) == search[j]) {
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (j == slen) {
                        ranges = new MatchedRange(i, slen);
                    }

                }

                if (ranges != null) {
                    return new MatchedRange[] {
                        ranges
                    };
                }
            }
        }

        return null;
    }
    
	/**
	 * Case-insensitive match of search in k, first as a contiguous run and otherwise as an
	 * abbreviation across word heads. Positions are scanned left to right. At each one the
	 * contiguous test comes first; if it fails and the position is a word head,
	 * check_key_abbreviation is tried from there, and the first success wins. Only ASCII A–Z are
	 * folded to lower case. Example: "ZhangSan" with "zs" has no contiguous run, but the
	 * abbreviation from 0 gives ranges (0,1) and (5,1).
	 */
	@SuppressLint("DefaultLocale")
	private static MatchedRange[] check_key(final String k, char[] search) {
		if (k == null) {
			return null;
		}

		final int l1 = k.length();
		final int l2 = search.length;
		final List<MatchedRange> ol = new ArrayList<MatchedRange>();
		boolean bHead = true;
		for (int i = 0; i < l1; i++) {
			MatchedRange mr = null;
			{
				if (i + l2 <= l1) {
					int j = 0;
					for (; j < l2; j++) {
						char tmp = k.charAt(i + j);
						if (tmp >= 'A' && tmp <= 'Z')
							tmp += 32;
						if (tmp == search[j])
							continue;
						else
							break;
					}

					if (j == l2) {
						mr = new MatchedRange(i, l2);
					}
				}

				if (mr != null) {
					return new MatchedRange[] { mr };
				}

				// A space or dot only marks the next character as a word head and is never itself
				// a match start. An upper-case letter is a head itself, as in camel-cased pinyin.
				final char cs = k.charAt(i);
				if (cs == ' ' || cs == '.') {
					bHead = true;
					continue;
				} else if (cs >= 'A' && cs <= 'Z') {
					bHead = true;
				}

				if (bHead) {
					boolean r = check_key_abbreviation(k, i, search, ol);
					if (r) {
						return ol.toArray(new MatchedRange[ol.size()]);
					}
				}

				bHead = false;
			}
		}

		return null;
	}

    /**
     * Walks key from start, consuming search in order. Stage 0 matches consecutive characters
     * inside the current word; on the first miss inside a word, the run so far is saved as a range
     * and stage 1 skips the rest of that word. At the next word head the character must either
     * continue the search, returning to stage 0, or restart it by equalling search[0]; anything
     * else clears ol and fails. When all of search is consumed, the final run is added and true is
     * returned. Example: "ZhangSan" with "zhs" gives (0,2), then (5,1).
     */
    @SuppressLint("DefaultLocale") private static boolean check_key_abbreviation(final String key,
            int start,
            char[] search, List<MatchedRange> ol) {
        final int l = key.length();
        int last_pos = start;
        int skip_stage = 0;
        int scan_pos = 0;
        boolean bHead = true;
        for (int i = start; i < l; i++) {
            final char w = key.charAt(i);
            if (w == ' ' || w == '.') {
                bHead = true;
                continue;
            }

            char tch = w;
            if (w >= 'A' && w <= 'Z') {
                char tmp = (char) (w + 32);
                bHead = true;
                tch = tmp;
            }

            switch (skip_stage) {
                case 0: {
                    if (tch == search[scan_pos]) {
                        scan_pos++;
                    } else {
                        if (bHead) {
                            if (tch == search[0]) {
                                last_pos = i;// reset last_pos
                                scan_pos = 0;// reset scan_pos

                            } else {
                                ol.clear();
                                return false;
                            }
                        } else {
                            // The saved range runs from last_pos up to, but not including, the
                            // mismatching character.
                            ol.add(new MatchedRange(last_pos, i - last_pos));
                            skip_stage = 1;
                        }
                    }
                }
                    break;
                case 1: {
                    if (bHead) {
                        if (tch == search[scan_pos]) {
                            last_pos = i;
                            scan_pos++;
                        } else {
                            if (tch == search[0]) {
                                last_pos = i;// reset last_pos
                                scan_pos = 0;// reset scan_pos
                            } else {
                                ol.clear();
                                return false;
                            }
                        }
                        skip_stage = 0;
                    }
                }
                    break;
                case 2: {
                    if (bHead) {
                        if (tch == search[0]) {
                            last_pos = i;// reset last_pos
                            scan_pos = 0;// reset scan_pos

                        }
                        skip_stage = 0;
                    }
                }
                    break;
                default:
                    break;
            }

            if (scan_pos == search.length) {
                // have get a match word
                ol.add(new MatchedRange(last_pos, i + 1 - last_pos));
                return true;
            }

            bHead = false;
        }

        ol.clear();
        return false;
    }

    /**
     * Same stage walk as check_key_abbreviation, but each position accepts any character of its T9
     * candidate set. The key arrives lowercased from check_key_by_t9, so only the start, a space
     * or a dot marks a word head here, not capitals. Example: "zhang san" with "97" (sets
     * {9,w,x,y,z} and {7,p,q,r,s}) gives (0,1) and (6,1).
     */
    private static boolean check_key_abbreviation_by_t9(final String key,
            int start,
            char[][] search, List<MatchedRange> ol) {
        final int l = key.length();
        int last_pos = start;
        int skip_stage = 0;
        int scan_pos = 0;
        boolean bHead = true;
        for (int i = start; i < l; i++) {
            final char w = key.charAt(i);
            if (w == ' ' || w == '.') {
                bHead = true;
                continue;
            }
            switch (skip_stage) {
                case 0: {
                    if (multi_check(w, search[scan_pos])) {
                        scan_pos++;
                    } else {
                        if (bHead) {
                            if (multi_check(w, search[0])) {
                                last_pos = i;// reset last_pos
                                scan_pos = 0;// reset scan_pos

                            } else {
                                ol.clear();
                                return false;
                            }
                        } else {
                            ol.add(new MatchedRange(last_pos, i - last_pos));
                            skip_stage = 1;
                        }
                    }
                }
                    break;
                case 1: {
                    if (bHead) {
                        if (multi_check(w, search[scan_pos])) {
                            last_pos = i;
                            scan_pos++;
                        } else {
                            if (multi_check(w, search[0])) {
                                last_pos = i;// reset last_pos
                                scan_pos = 0;// reset scan_pos
                            } else {
                                ol.clear();
                                return false;
                            }
                        }
                        skip_stage = 0;
                    }
                }
                    break;
                case 2: {
                    if (bHead && multi_check(w, search[0])) {
                        last_pos = i;// reset last_pos
                        scan_pos = 0;// reset scan_pos
                        skip_stage = 0;
                    }
                }
                    break;

                default:
                    break;
            }

            if (scan_pos == search.length) {
                // have get a match word
                ol.add(new MatchedRange(last_pos, i + 1 - last_pos));
                return true;
            }

            bHead = false;
        }

        ol.clear();
        return false;
    }

    /**
     * Tries the name, then the pinyin (only when bhead is set), then the mobile number, keeping
     * the first that matches. The view_pair is tagged with the ranges and with which field
     * matched. With bhead the name needs a contiguous run while pinyin may match by abbreviation;
     * without it the name gets the full check_key and pinyin is skipped. A null result means the
     * row is filtered out.
     */
    private static MatchedRange[] filter_by_regexp(view_pair new_vp, boolean bhead, char[] search) {
        MATCH_ATTRIB flag = MATCH_ATTRIB.MA_EMPTY;
        MatchedRange[] mr = null;
        if (!bhead) {
            mr = check_key(new_vp.getName(), search);
        } else {
            mr = check_key_simple(new_vp.getName(), search);
        }
        if (mr != null) {
            flag = MATCH_ATTRIB.MA_NAME;
        } else {
            if (bhead) {
                mr = check_key(new_vp.getPinyin(), search);
            }

            if (mr != null) {
                flag = MATCH_ATTRIB.MA_PINYIN;
            } else {
                mr = check_key_simple(new_vp.getMobile(), search);
                if (mr != null) {
                    flag = MATCH_ATTRIB.MA_PHONE;
                }
            }
        }

        if (mr != null) {
            new_vp.matched = mr;
            new_vp.match_type = flag;
            new_vp.setMatched(true);
            new_vp.setMatchedType(flag);
        }

        return mr;
    }

    /**
     * T9 counterpart of filter_by_regexp, with the same field order and tagging but a candidate
     * set per typed key.
     */
    private static MatchedRange[] filter_by_regexp_t9(view_pair new_vp, boolean bhead,
            char[][] search) {
        MATCH_ATTRIB flag = MATCH_ATTRIB.MA_EMPTY;
        MatchedRange[] mr = null;
        if (!bhead) {
            mr = check_key_by_t9(new_vp.getName(), search);
        } else {
            mr = check_key_by_t9_simple(new_vp.getName(), search);
        }

        if (mr != null) {
            flag = MATCH_ATTRIB.MA_NAME;
        } else {
            if (bhead) {
                mr = check_key_by_t9(new_vp.getPinyin(), search);
            }

            if (mr != null) {
                flag = MATCH_ATTRIB.MA_PINYIN;
            } else {
                mr = check_key_by_t9_simple(new_vp.getMobile(), search);
                if (mr != null) {
                    flag = MATCH_ATTRIB.MA_PHONE;
                }
            }
        }

        if (mr != null) {
            new_vp.matched = mr;
            new_vp.match_type = flag;
            new_vp.setMatched(true);
            new_vp.setMatchedType(flag);
        }

        return mr;
    }

    /**
     * Works like check_key over candidate sets: at each position a contiguous run is tried first,
     * then, at word heads, check_key_abbreviation_by_t9. Example: "bei dou" with "23" matches
     * contiguously at 0 as (0,2), since b is in {2,a,b,c} and e is in {3,d,e,f}.
     */
    @SuppressLint("DefaultLocale") private static MatchedRange[] check_key_by_t9(final String k,
            char[][] search) {
        if (k == null) {
            return null;
        }

        final int l1 = k.length();
        final int l2 = search.length;
        final List<MatchedRange> ol = new ArrayList<MatchedRange>();
        boolean bHead = true;
        String t9 = k.toLowerCase();
        for (int i = 0; i < l1; i++) {
            MatchedRange mr = null;
            {
                if (i + l2 <= l1) {
                    int j = 0;
                    for (; j < l2; j++) {
                        if (multi_check(t9.charAt(i + j), search[j])) {
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (j == l2) {
                        mr = new MatchedRange(i, l2);
                    }
                }

                if (mr != null) {
                    return new MatchedRange[] {
                        mr
                    };
                }

                final char cs = t9.charAt(i);
                if (cs == ' ' || cs == '.') {
                    bHead = true;

                    continue;
                }

                if (bHead) {
                    boolean r = check_key_abbreviation_by_t9(t9, i, search, ol);
                    if (r) {
                        return ol.toArray(new MatchedRange[ol.size()]);
                    }
                }

                bHead = false;
            }
        }

        return null;
    }

    /**
     * Contiguous-only T9 match, used for names in the bhead case and for mobile numbers. Because
     * each digit key also matches itself, typing "138" finds "138" inside a mobile number.
     */
    @SuppressLint("DefaultLocale") private static MatchedRange[] check_key_by_t9_simple(final String k,
            char[][] search) {

        if (k == null) {
            return null;
        }

        final int l1 = k.length();
        final int l2 = search.length;
        String t9 = k.toLowerCase();
        for (int i = 0; i < l1; i++) {
            MatchedRange mr = null;
            {
                if (i + l2 <= l1) {
                    int j = 0;
                    for (; j < l2; j++) {
                        if (multi_check(t9.charAt(i + j), search[j])) {
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (j == l2) {
                        mr = new MatchedRange(i, l2);
                    }
                }

                if (mr != null) {
                    return new MatchedRange[] {
                        mr
                    };
                }
            }
        }

        return null;
    }
    
}
