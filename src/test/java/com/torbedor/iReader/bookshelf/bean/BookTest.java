/*
 * Tests Book's display helpers and its ENC parsing against a local book server that is started
 * before each test. The first test walks the popularity values that getCount turns into text, and
 * shows that an audio book ("ting") reports listenerCount instead. The second test triggers
 * parseBookENC and polls the main looper until the expected toast text appears.
 */
package com.torbedor.iReader.bookshelf.bean;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    @Before
    public void startServer() {
        // The server is started before every test so that parseBookENC has something to reach.
        BookServer.ensureRunning();
    }

    @Test
    public void tingOnlyForExactValueAndCountFollowsIt() {
        Book book = new Book();
        // Only the exact wf_type "ting" marks an audio book; a null type or "book" does not.
        assertFalse(book.isTing());
        book.wf_type = "book";
        assertFalse(book.isTing());
        // 100 still shows the new-book label, while 101 and above show the number followed by the
        // popularity suffix.
        book.popularity = 100;
        assertEquals("人气新书", book.getCount());
        book.popularity = 101;
        assertEquals("101人气", book.getCount());
        book.popularity = 2100;
        assertEquals("2100人气", book.getCount());

        // 听书：不看人气，直接用收听人数
        book.wf_type = "ting";
        book.popularity = 50;
        book.listenerCount = "12.3万人在听";
        assertTrue(book.isTing());
        assertEquals("12.3万人在听", book.getCount());
        book.listenerCount = null;
        // An audio book with no listener count gives null instead of falling back to popularity.
        assertNull(book.getCount());
    }

    @Test
    public void tryReadingToastsServerMessageOrNetworkError() {
        // Old logs are cleared first so that the js_command check at the end only sees what these
        // two calls logged.
        ShadowLog.clear();
        Book book = new Book();
        // The local server does not know this value, so its own error message is expected as the
        // toast.
        book.encStr = "unknownEnc";
        book.parseBookENC();
        waitForToast("书籍不存在");

        // 书城拒绝这个请求（400），和断网一样走失败事件
        book.encStr = "%zz";
        book.parseBookENC();
        waitForToast("网络异常，稍后重试");
        assertTrue(ShadowLog.getLogsForTag("js_command").isEmpty());
    }

    /**
     * Up to 500 rounds, each advancing the main looper by 50ms of virtual time and sleeping 10ms
     * of real time so background requests can post their results. It returns as soon as the latest
     * toast matches and throws after the last round.
     */
    private static void waitForToast(String toast) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (toast.equals(ShadowToast.getTextOfLatestToast())) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting for " + toast);
    }
}
