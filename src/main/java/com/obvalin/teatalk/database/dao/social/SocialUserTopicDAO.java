package com.obvalin.teatalk.database.dao.social;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

import java.util.ArrayList;

/**
 * The topic ids (with versions) of one user's moments page, as last synced with the server (table
 * social_user_topic: user_id, topic_id, topic_version). Callers synchronize on Tag.
 */
public class SocialUserTopicDAO {

    public static final String Tag = SocialUserTopicDAO.class.getSimpleName();

    private static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("social_user_topic");

    /** Up to 20 topics of userId below max (all when max <= 0), newest first. */
    public static ArrayList<SocialTopic> getTopics(long max, long userId) {
        String selection = max > 0 ? "user_id=? AND topic_id<?" : "user_id=?";
        String[] args = max > 0 ? new String[] { String.valueOf(userId), String.valueOf(max) }
                : new String[] { String.valueOf(userId) };
        return read(selection, args, "topic_id DESC LIMIT 20");
    }

    /**
     * Makes the user's topics with ids in [min, max) (no upper bound for max < 0) those the server
     * listed, a changed version counting as a new topic. Returns the topics gone from the server.
     */
    public static ArrayList<SocialTopic> fastSync(long max, long min, long userId, ArrayList<SocialTopic> server) {
        String selection = max >= 0 ? "user_id=? AND topic_id>=? AND topic_id<?" : "user_id=? AND topic_id>=?";
        String[] args = max >= 0
                ? new String[] { String.valueOf(userId), String.valueOf(min), String.valueOf(max) }
                : new String[] { String.valueOf(userId), String.valueOf(min) };
        ArrayList<SocialTopic> local = read(selection, args, null);
        ArrayList<SocialTopic> versionDiff = new ArrayList<SocialTopic>();
        ArrayList<SocialTopic> gone = SocialTopicDAO.diffRange(local, server, null);
        ArrayList<SocialTopic> toInsert = SocialTopicDAO.diffRange(server, local, versionDiff);
        Trace.T(userId + " gone " + gone.size() + " new " + toInsert.size() + " changed " + versionDiff.size());

        ArrayList<SocialTopic> toDelete = new ArrayList<SocialTopic>(gone);
        toDelete.addAll(versionDiff);
        for (SocialTopic t : toDelete) {
            InnerProvider.delete(CONTENT_URI, "user_id=? AND topic_id=?",
                    new String[] { String.valueOf(userId), String.valueOf(t.topicId) });
        }
        toInsert.addAll(versionDiff);
        if (!toInsert.isEmpty()) {
            ContentValues[] values = new ContentValues[toInsert.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = new ContentValues();
                values[i].put("user_id", userId);
                values[i].put("topic_id", toInsert.get(i).topicId);
                values[i].put("topic_version", toInsert.get(i).version);
            }
            InnerProvider.bulkInsert(CONTENT_URI, values);
        }
        return gone;
    }

    private static ArrayList<SocialTopic> read(String selection, String[] args, String order) {
        ArrayList<SocialTopic> list = new ArrayList<SocialTopic>();
        Cursor cursor = InnerProvider.query(CONTENT_URI, new String[] { "topic_id", "topic_version" }, selection, args,
                order);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SocialTopic topic = new SocialTopic();
                topic.topicId = cursor.getLong(0);
                topic.version = cursor.getLong(1);
                list.add(topic);
            }
            cursor.close();
        }
        return list;
    }
}
