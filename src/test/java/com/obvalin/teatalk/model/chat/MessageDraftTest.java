package com.obvalin.teatalk.model.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A draft's @ mentions, read from its multimedia body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDraftTest {

    @Test
    public void eachMentionIsListedOnceHoweverOftenItIsRead() {
        CinMessage mention = new CinMessage((byte) 1);
        mention.addHeader(new CinHeader((byte) 1, 300L));
        mention.addHeader(new CinHeader((byte) 2, "Li"));
        mention.addHeader(new CinHeader((byte) 3, "@Li"));
        mention.addHeader(new CinHeader((byte) 4, 3L));
        mention.addHeader(new CinHeader((byte) 5, "hi "));
        mention.addHeader(new CinHeader((byte) 6, "!"));
        CinMessage body = new CinMessage((byte) 1);
        body.addBody(mention.toBytes());
        MessageDraft draft = MessageFactory.createMessageDraft("hi @Li!", body.toBytes());

        draft.getmModel();
        assertEquals(1, draft.getmModel().size());
    }
}
