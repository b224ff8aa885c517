/*
 * Turns a NiceSpinner item selection into a tracked view event. onItemSelected forwards to
 * trackItemSelect, which packs the item id, position, visible text and the spinner's resource name
 * into a nested JSON object and hands it to TrackDataPrivate.trackViewEvent with the spinner as
 * the event's view.
 */
package com.galvenex.xyzw.track.b;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.track.TrackDataPrivate;
import com.zalvelix.common.spinner.NiceSpinner;
import com.zalvelix.common.spinner.SpinnerItemSelectListener;

public class SpinnerItemTracker implements SpinnerItemSelectListener {
    private void trackItemSelect(NiceSpinner niceSpinner, View view, int position, long id) {
        try {
            JSONObject properties = new JSONObject();
            // elementContent is nested under the key view_itemcontent in properties, so the
            // tracked payload is two levels deep; position is stored as a string while id stays a
            // long.
            JSONObject elementContent = new JSONObject();
            // item id
            elementContent.put("view_itemid", id);
            //position
            elementContent.put("view_position", String.valueOf(position));
            // text
            String content = TrackDataPrivate.collectViewText(new StringBuilder(), view);
            // The item name is added only when the collected text is non-empty, so items without
            // text omit the key instead of sending an empty value.
            if (!TextUtils.isEmpty(content)) {
                elementContent.put("view_itemname", content);
            }

            elementContent.put("view_parent_id", TrackDataPrivate.getViewResourceName(niceSpinner));
            properties.put("view_itemcontent", elementContent);

            TrackDataPrivate.trackViewEvent(properties, niceSpinner);
        } catch (Exception e) {
            // Any failure while building or sending the event is printed and swallowed, so
            // tracking never breaks the spinner's selection callback.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(NiceSpinner spinner, View view, int position, long id) {
        trackItemSelect(spinner, view, position, id);
    }
}
