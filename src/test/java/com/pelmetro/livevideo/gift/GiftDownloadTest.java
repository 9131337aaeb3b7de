/*
 * Checks that fetching the gift and emoji lists caches each entry and starts a download service
 * for its picture, and that the service writes the served bytes to the entry's local path. Each
 * test puts the bytes in the server's FileStore, adds a list entry whose address points at
 * /files/, triggers the fetch, then takes the started service intent from the application shadow
 * and runs it through Robolectric's intent-service controller. Since the file may still be filling
 * after handleIntent returns, the test polls its length before comparing contents.
 */
package com.pelmetro.livevideo.gift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.activity.AnchorLoginTest;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.GiftCache;
import com.zalnelia.standin.AnchorServer;
import com.zalnelia.standin.FileStore;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** The gift and emoji lists the home screen fetches, and the services that download their pictures. */
@RunWith(RobolectricTestRunner.class)
public class GiftDownloadTest {
    /**
     * Started before each test and stopped after it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // The list fetch builds its URL from this static base, so it is set before any fetch.
        Constants2.apiBaseUrl = server.url() + "/";
        LiveManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void giftPicturesAreDownloadedToTheGiftFolder() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        server.handler(FileStore.class).put("rose.png", picture);
        Map<String, String> rose = new LinkedHashMap<>();
        rose.put("giftcode", "rose");
        rose.put("name", "玫瑰");
        // Points the gift's picture at the FileStore's /files/ address, where rose.png was put.
        rose.put("pic", server.url() + "/files/rose.png");
        server.handler(AnchorServer.class).gifts.add(rose);

        Application app = RuntimeEnvironment.getApplication();
        GiftCache.fetchGiftList(app);
        // findGift finds the entry only once the fetched list has been cached.
        AnchorLoginTest.awaitMain(() -> GiftCache.findGift("rose") != null);
        // Robolectric only records the service start, so the test runs the service itself below
        // with the recorded intent.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(HttpDownGiftSevice.class.getName(), download.getComponent().getClassName());

        Robolectric.buildIntentService(HttpDownGiftSevice.class, download).create().handleIntent();
        File saved = new File(GiftCache.findGift("rose").native_url);
        // Polls up to 1200 × 50 ms = 60 s until the file holds at least as many bytes as were
        // served.
        for (int i = 0; i < 1200 && saved.length() < picture.length; i++) Thread.sleep(50);
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void emojiPicturesAreDownloadedToTheEmojiFolder() throws Exception {
        byte[] picture = {'G', 'I', 'F', '8', '9', 'a', 7};
        server.handler(FileStore.class).put("smile.gif", picture);
        Map<String, String> smile = new LinkedHashMap<>();
        smile.put("name", "[微笑]");
        smile.put("filename", "smile.gif");
        smile.put("url", server.url() + "/files/smile.gif");
        server.handler(AnchorServer.class).faces.add(smile);

        Application app = RuntimeEnvironment.getApplication();
        com.pelmetro.livevideo.emoji.EmojiUtils.fetchEmojiList(app);
        // With no lookup by name for emoji, the wait is on the started service itself.
        AnchorLoginTest.awaitMain(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(com.pelmetro.livevideo.emoji.HttpDownFaceSevice.class.getName(), download.getComponent().getClassName());

        Robolectric.buildIntentService(com.pelmetro.livevideo.emoji.HttpDownFaceSevice.class, download).create().handleIntent();
        // native_url of the cached list's first face is where the service saves the picture.
        File saved = new File(com.pelmetro.livevideo.emoji.EmojiUtils.loadCachedEmojiList().face.get(0).native_url);
        for (int i = 0; i < 1200 && saved.length() < picture.length; i++) Thread.sleep(50);
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
    }
}
