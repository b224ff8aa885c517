/*
 * Reads and writes the list of regions (abbreviation, names, dial prefix and enabled flag) in the
 * active_region table. Most write methods branch on InnerProvider.local_query(). In local mode
 * they work on the table through InnerProvider, some creating it first; otherwise they forward the
 * same request to the AIDL manager in RCSAppContext. Regions are enabled either by abbreviation or
 * by replacing the whole table with a given list, and updateNotEnabled clears the flag on every
 * row. getActiveRegions reads through the passed resolver and returns only rows whose flag is 1.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.ActiveRegionsTable;
import com.obvalin.teatalk.model.ActiveRegion;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import java.util.ArrayList;
import java.util.List;

public class ActiveRegionDAO {

    /**
     * Returns only enabled rows, in the provider's order since no sort is given; an empty table
     * gives an empty list.
     */
    public static ArrayList<ActiveRegion> getActiveRegions(ContentResolver cr) {
        ArrayList<ActiveRegion> result = new ArrayList<ActiveRegion>();
        Cursor cursor = cr.query(ActiveRegionsTable.CONTENT_URI, null,
                "region_isenabled = 1 ", null, null);
        while (cursor.moveToNext()) {
            ActiveRegion activeRegion = new ActiveRegion();
            activeRegion.setRegionAbbr(cursor.getString(cursor.getColumnIndex("region_abbr")));
            activeRegion.setRegionName(cursor.getString(cursor.getColumnIndex("region_name")));
            activeRegion.setRegionNameEng(cursor.getString(cursor.getColumnIndex("region_name_english")));
            activeRegion
                    .setRegionDialPrefix(cursor.getString(cursor.getColumnIndex("region_dial_prefix")));
            // The flag is read as an int and handed to the model as is.
            activeRegion.setRegionEnabled(cursor.getInt(cursor.getColumnIndex("region_isenabled")));
            result.add(activeRegion);
        }
        cursor.close();
        return result;
    }

    public static void updateEnabled(ContentResolver cr, String regionAbbr) {
        // In local mode a missing table means there is nothing to enable, so it returns without
        // creating one, unlike updateNotEnabled and the list-replacing overload.
        if (InnerProvider.local_query()) {
            if (!ProviderExecSQL.tableIsExist(cr, "active_region",
                    ActiveRegionsTable.MASTER_CONTENT_URI)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("region_isenabled", 1);
            InnerProvider
                    .update(getTableUri(), values, "region_abbr=?", new String[]{regionAbbr});
        } else {
            // Outside local mode the resolver is not used; the AIDL manager performs the update.
            RCSAppContext.getInstance().getAidlManager().updateEnabled(regionAbbr);
        }
    }

    /**
     * Writes through the given resolver and does nothing when it is null. Abbreviations are passed
     * to the IN clause as bind arguments.
     */
    public static void updateEnabled(ContentResolver cr, ArrayList<String> regionAbbr) {
        if (cr != null) {

            // This overload skips the local_query check and always writes through cr.
            if (!ProviderExecSQL.tableIsExist(cr, "active_region",
                    ActiveRegionsTable.MASTER_CONTENT_URI)) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("region_isenabled", 1);
            StringBuilder where = new StringBuilder();
            StringBuilder sb = new StringBuilder();
            if (regionAbbr.isEmpty()) {
                return;
            }
            // One placeholder per abbreviation, so the bind array passed below matches the number
            // of question marks.
            for (String s : regionAbbr) {
                sb.append("?");
                sb.append(",");
            }
            // Drops the trailing comma: ["CN", "US"] gives "?,?" and the clause "region_abbr in
            // (?,?) ". An empty list updates nothing.
            if (regionAbbr.size() > 0) {
                //去除最后一个","
                sb.delete(sb.length() - 1, sb.length());

                where.append("region_abbr");
                where.append(" in ");
                where.append(" (");
                where.append(sb.toString());
                where.append(") ");
            }

            // The bind arguments are the list itself, in order.
            cr.update(getTableUri(), values, where.toString(),
                    regionAbbr.toArray(new String[regionAbbr.size()]));
        }
    }

    /**
     * 全部不可用
     */
    public static void updateNotEnabled(ContentResolver cr) {
        if (InnerProvider.local_query()) {
            if (!ProviderExecSQL.tableIsExist(cr, "active_region",
                    ActiveRegionsTable.MASTER_CONTENT_URI)) {
                // Creates the table when absent so the update has a target; on a new table the
                // update touches no rows.
                ProviderExecSQL.execSQL(cr,
                        "CREATE TABLE IF NOT EXISTS active_region (region_abbr TEXT,region_name TEXT ,region_name_english TEXT ,region_dial_prefix TEXT,region_isenabled INTEGER );",
                        null, ActiveRegionsTable.MASTER_CONTENT_URI);
            }
            ContentValues values = new ContentValues();
            values.put("region_isenabled", 0);
            // A null selection clears the flag on every row.
            InnerProvider.update(getTableUri(), values, null, null);
        } else {
            RCSAppContext.getInstance().getAidlManager().updateNotEnabled();
        }

    }

    public static void updateEnabled(ContentResolver cr, List<ActiveRegion> activeRegionlist) {
        // 更新到默认的db里
        if (InnerProvider.local_query()) {

            if (!ProviderExecSQL.tableIsExist(cr, "active_region",
                    ActiveRegionsTable.MASTER_CONTENT_URI)) {
                ProviderExecSQL.execSQL(cr,
                        "CREATE TABLE IF NOT EXISTS active_region (region_abbr TEXT,region_name TEXT ,region_name_english TEXT ,region_dial_prefix TEXT,region_isenabled INTEGER );",
                        null, ActiveRegionsTable.MASTER_CONTENT_URI);
            }

            // Replaces the table contents: every row is deleted before the list is inserted, so
            // regions missing from the list disappear rather than being disabled.
            InnerProvider.delete(getTableUri(), null, null);
            bulkInsert(cr, activeRegionlist);
        } else {
            // The list is copied into an array for the AIDL call.
            RCSAppContext.getInstance().getAidlManager()
                    .updateEnabledByList(
                            activeRegionlist.toArray(new ActiveRegion[activeRegionlist.size()]));
        }
    }

    private static void bulkInsert(ContentResolver cr, List<ActiveRegion> activeRegionlist) {
        // One ContentValues per region, in list order; an empty list gives an empty array.
        final ContentValues[] valuesArray = new ContentValues[activeRegionlist.size()];
        final int size = activeRegionlist.size();
        for (int i = 0; i < size; i++) {
            valuesArray[i] = packageContextValues(activeRegionlist.get(i));
        }
        InnerProvider.bulkInsert(getTableUri(), valuesArray);
    }

    private static ContentValues packageContextValues(ActiveRegion activeRegion) {
        ContentValues values = new ContentValues();
        values.put("region_abbr", activeRegion.getRegionAbbr());
        values.put("region_name", activeRegion.getRegionName());
        values.put("region_name_english", activeRegion.getRegionNameEng());
        values.put("region_dial_prefix", activeRegion.getRegionDialPrefix());
        // Stores the model's enabled value in region_isenabled, the column getActiveRegions
        // filters on with = 1.
        values.put("region_isenabled", activeRegion.isRegionEnabled());

        return values;
    }

    /**
     * Same URI that getActiveRegions queries through the resolver.
     */
    private static Uri getTableUri() {

        return ActiveRegionsTable.CONTENT_URI;
    }
}
