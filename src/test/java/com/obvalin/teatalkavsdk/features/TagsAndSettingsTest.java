package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.contact;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.TagOperate;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.SettingMsgAndPaws;
import com.obvalin.teatalkavsdk.Tags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Tags and settings facades through the core and the IM server stand-in: two tags created with other users,
 * renamed, given members and a new tag by member operations, and deleted (the server's ids land in the tag tables);
 * deleting a tag the server does not know fails;
 * do-not-disturb and message preview are stored once the server accepts them; the records kept on the server are
 * cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagsAndSettingsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static String tagNames() throws InterruptedException {
        final List<List<RCSTag>> result = Collections.synchronizedList(new ArrayList<List<RCSTag>>());
        Tags.inst().load_tags(new Tags.LoadTagResult() {
            @Override
            public void onTagList(List<RCSTag> list) {
                result.add(list);
            }
        });
        waitFor(() -> !result.isEmpty());
        TreeSet<String> names = new TreeSet<String>();
        for (RCSTag t : result.get(0)) {
            names.add(t.tagName);
        }
        return names.toString();
    }

    private long created(String name, TContact... members) throws InterruptedException {
        sdk.heard.clear();
        Tags.inst().create_tag(name, Arrays.asList(members));
        // as the UI does, wait for TagManager's refresh, which it sends once the new tag is in its cache
        waitFor(() -> sdk.heard.indexOf("NOTIFY_TAG_CREATED:1048579") >= 0
                && sdk.heard.lastIndexOf("NOTIFY_TAG_LIST_REFRESH_UI:1048581") > sdk.heard.indexOf("NOTIFY_TAG_CREATED:1048579"));
        return sdk.last("NOTIFY_TAG_CREATED").getLong("tag_id");
    }

    @Test
    public void tagsAndSettings() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_TAG_CREATED", "NOTIFY_TAG_UPDATE", "NOTIFY_TAG_DELETE",
                "NOTIFY_TAG_LIST_REFRESH", "NOTIFY_TAG_LIST_REFRESH_UI", "NOTIFY_SET_DND_RESULT", "NOTIFY_SET_MESSAGE_PREVIEW",
                "NOTIFY_MESSAGE_CLEARRECORD");
        sdk.logon("13400000001");
        long b = sdk.peer("13400000002", new LinkedBlockingQueue<Object[]>());
        long c = sdk.peer("13400000003", new LinkedBlockingQueue<Object[]>());

        long family = created("family", contact(b), contact(c));
        long work = created("work", contact(c));
        assertFalse(family == work);
        assertEquals("[family, work]", tagNames());
        assertEquals(Arrays.asList(family), idsOf(Tags.inst().getTagsByUid(b)));
        assertEquals(2, Tags.inst().getTagsByUid(c).size());

        sdk.heard.clear();
        Tags.inst().modifyTagName(work, "office");
        waitFor(() -> sdk.heard.contains("NOTIFY_TAG_UPDATE:1048579"));
        Tags.inst().deleteTagById(family);
        waitFor(() -> sdk.heard.contains("NOTIFY_TAG_DELETE:1048579"));
        assertEquals("[office]", tagNames());

        // member operations: b joins "office", a new tag "golf" is made for c
        sdk.heard.clear();
        Tags.inst().operateTagMembers(Arrays.asList(operation(b, TagOperate.TAG_ADD_USER, work, "office"),
                operation(c, TagOperate.TAG_CREATE_TAG, 0, "golf")));
        waitFor(() -> sdk.heard.contains("NOTIFY_TAG_LIST_REFRESH:1048579"));
        assertEquals("[golf, office]", tagNames());
        assertEquals(Arrays.asList(work), idsOf(Tags.inst().getTagsByUid(b)));

        sdk.heard.clear();
        Tags.inst().deleteTagById(family);
        waitFor(() -> sdk.heard.contains("NOTIFY_TAG_DELETE:1048580"));
        assertFalse(sdk.heard.contains("NOTIFY_TAG_DELETE:1048579"));
        assertEquals("[golf, office]", tagNames());

        SettingMsgAndPaws.inst().setDND(true, 1320L, 480L);
        waitFor(() -> sdk.heard.contains("NOTIFY_SET_DND_RESULT:1048579"));
        SettingMsgAndPaws.inst().setMessagePreview(false);
        waitFor(() -> sdk.heard.contains("NOTIFY_SET_MESSAGE_PREVIEW:1048579"));
        UserSetting setting = RCSAppContext.getInstance().getSettingManager().getUserSetting();
        assertEquals(1320L, setting.getDNDStart());
        assertEquals(480L, setting.getDNDInterval());
        assertFalse(setting.isMessagePreview());

        SettingMsgAndPaws.inst().clearRecord();
        waitFor(() -> sdk.heard.contains("NOTIFY_MESSAGE_CLEARRECORD:1048579"));
    }

    private static TagOperate operation(long user, int kind, long tagId, String name) {
        TagOperate op = new TagOperate();
        op.setUserId(user);
        op.setOperate(kind);
        op.setTagId(tagId);
        op.setTagName(name);
        return op;
    }

    private static List<Long> idsOf(List<RCSTag> tags) {
        List<Long> ids = new ArrayList<Long>();
        for (RCSTag t : tags) {
            ids.add(t.tagId);
        }
        return ids;
    }
}
