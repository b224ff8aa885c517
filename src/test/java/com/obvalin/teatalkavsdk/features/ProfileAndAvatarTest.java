package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Own card and avatars through the Contacts facade and the IM server stand-in: the personal data the SDK user
 * uploads is stored as its self card and is what another user's card request gets; its avatar goes up as a CIN
 * file transfer with the thumbnail, which another user then downloads; the avatar another user set is fetched as
 * the thumbnail of that contact's portrait and written where the image cache reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileAndAvatarTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private CardBroker cardBroker(long peer, LinkedBlockingQueue<Object[]> calls) {
        CardBroker broker = new CardBroker();
        broker.init(sdk.peers.get(peer), recorder(CardBroker.CardBrokerListener.class, calls));
        return broker;
    }

    @Test
    public void personalDataAndAvatars() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_UPDATE_SELF_CARD", "NOTIFY_UPDATE_SELF_AVATAR");
        long me = sdk.logon("13600000001");
        LinkedBlockingQueue<Object[]> bCalls = new LinkedBlockingQueue<Object[]>();
        long b = sdk.peer("13600000002", bCalls);
        CardBroker bCards = cardBroker(b, bCalls);

        // personal data: stored as the self card, and what b gets as the SDK user's card
        Contacts.inst().upload_personal_data("Alice", "out for lunch", CardBroker.GENER_FEMALE, 3);
        waitFor(() -> sdk.heard.contains("NOTIFY_UPDATE_SELF_CARD:1048579"));
        UserSetting setting = RCSAppContext.getInstance().getSettingManager().getUserSetting();
        assertEquals("Alice", setting.getSelfCardName());
        assertEquals("out for lunch", setting.getSelfCardMood());
        bCards.sendRequest(CardBroker.takeCard(me, 0));
        CinMessage card = CinMessageReader.parse((byte[]) await(bCalls, "onGetCardOk")[5]);
        assertEquals("Alice", card.getHeader(CardBroker.HEADER_RCS_NAME).getString());
        assertEquals("out for lunch", card.getHeader(CardBroker.HEADER_RCS_MOOD).getString());
        assertEquals(CardBroker.GENER_FEMALE, card.getHeader(CardBroker.HEADER_RCS_GENDER).getInt64());

        // own avatar: the full image over CIN file transfer, then the thumbnail; b downloads the thumbnail
        File picture = new File(app.getFilesDir(), "me.jpg");
        Files.write(picture.toPath(), ImSdkHarness.jpeg(400, 300));
        assertTrue(Contacts.inst().upload_avatar(Uri.fromFile(picture)));
        waitFor(() -> sdk.heard.contains("NOTIFY_UPDATE_SELF_AVATAR:1048579"));
        String avatar = setting.getSelfAvatarId();
        bCards.sendRequest(CardBroker.getAvatarThumb(me, null));
        Object[] thumb = await(bCalls, "onGetAvatarThumbResult");
        assertEquals(avatar, thumb[3]);
        assertArrayEquals(Files.readAllBytes(new File(DirectoryBuilder.getAvatarFullFileName(me, avatar, true)).toPath()),
                (byte[]) thumb[5]);

        // b's avatar: its card names it, and the portrait of b is its thumbnail, fetched and stored
        byte[] bThumb = ImSdkHarness.jpeg(60, 60);
        bCards.sendRequest(CardBroker.uploadAvatar("avatar-of-b", 4096, bThumb));
        await(bCalls, "onUploadAvatarResult");
        final List<TContact> cards = Collections.synchronizedList(new ArrayList<TContact>());
        Contacts.inst().fetch_contact_detail(b, new Contacts.GetCardResult() {
            @Override
            public void onCard(TContact contact) {
                cards.add(contact);
            }

            @Override
            public void onFailed(int error) {
            }
        });
        waitFor(() -> !cards.isEmpty());
        assertEquals("avatar-of-b", cards.get(0).getPortraitCrc());
        final List<Bitmap> images = Collections.synchronizedList(new ArrayList<Bitmap>());
        Contacts.inst().fetch_contact_portrait(cards.get(0), 180, (key, bitmap) -> images.add(bitmap));
        waitFor(() -> !images.isEmpty());
        assertArrayEquals(bThumb,
                Files.readAllBytes(new File(DirectoryBuilder.getAvatarFullFileName(b, "avatar-of-b", true)).toPath()));
        assertNotNull(images.get(images.size() - 1));
    }
}
