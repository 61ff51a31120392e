/*
 * Tests the two parsers of similar-book answers: SimilarityBookListener for network events and
 * SimilarityCacheListener for cached text, both built on SimilarityBookFetcher and reporting to a
 * DataCallback. Recorder collects every callback, and onlyBean requires exactly one bean and no
 * failure. Both paths parse the same JSON the same way but differ on bad input. The network path
 * reports a failure with a code, while the cache path only returns false from isCacheAvailable and
 * calls nothing.
 */
package com.torbedor.iReader.bookshelf.similarity;

import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.listener.DataCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimilarityListenersTest {

    /**
     * A sample answer with total 24 and five entries in books; only the two objects are books, so
     * the number 7, the string "x" and the null must be skipped.
     */
    private static final String BOOKS = "{\"code\":0,\"msg\":\"\",\"body\":{\"total\":24,\"books\":["
            + "{\"id\":1003,\"pic\":\"p\",\"icon\":\"完结\",\"name\":\"焚天古卷\",\"tagList\":[\"玄幻\",\"热血\"],"
            + "\"author\":\"墨川\",\"player\":\"\",\"feeUnit\":20,\"bookType\":0,\"desc\":\"d\",\"encStr\":\"e8\","
            + "\"url\":\"plugin://bookdetail?bid=1003\",\"playUrl\":\"\",\"wf_type\":\"book\",\"popularity\":4200},"
            + "7,\"x\",null,"
            + "{\"id\":1020,\"name\":\"山海夜话\",\"bookType\":26,\"wf_type\":\"ting\",\"listenerCount\":\"8640人在听\","
            + "\"playUrl\":\"plugin://ting/play?bid=1020\"}]}}";

    /** 记下回调：成功的 bean 与失败的 "code:msg" */
    static final class Recorder implements DataCallback<SimilarityBookBean> {
        final List<SimilarityBookBean> beans = new ArrayList<>();
        final List<String> fails = new ArrayList<>();

        @Override
        public void onSuccess(SimilarityBookBean bean) {
            beans.add(bean);
        }

        @Override
        public void onSuccess(List<SimilarityBookBean> list) {
            // Only the single-bean overload should be used, so reaching this one fails the test.
            throw new AssertionError("list overload");
        }

        @Override
        public void onFail(int what, String msg) {
            // A failure is kept as "code:msg", so a null message shows up as the text null.
            fails.add(what + ":" + msg);
        }
    }

    /**
     * Feeds one HTTP event and its data straight to a new listener, with no network involved.
     */
    private static Recorder net(int event, Object data) {
        Recorder r = new Recorder();
        new SimilarityBookListener(new SimilarityBookFetcher(), r).onHttpEvent(event, data);
        return r;
    }

    private static Recorder cache(String data, boolean available) {
        Recorder r = new Recorder();
        // The availability result is asserted at once, since for the cache path the return value
        // is the only sign of unusable data.
        assertEquals(available, new SimilarityCacheListener(new SimilarityBookFetcher(), r).isCacheAvailable(data));
        return r;
    }

    private static SimilarityBookBean onlyBean(Recorder r) {
        assertTrue(r.fails.isEmpty());
        assertEquals(1, r.beans.size());
        return r.beans.get(0);
    }

    @Test
    public void booksParsedAlikeFromNetworkAndCache() {
        for (Recorder r : new Recorder[]{net(5, BOOKS), cache(BOOKS, true)}) {
            SimilarityBookBean bean = onlyBean(r);
            // totalCount comes from body.total, not from the number of books parsed.
            assertEquals(24, bean.totalCount);
            assertEquals(2, bean.books.size());
            Book a = bean.books.get(0);
            assertEquals(1003, a.id);
            assertEquals("p", a.pic);
            assertEquals("完结", a.icon);
            assertEquals("焚天古卷", a.name);
            assertArrayEquals(new String[]{"玄幻", "热血"}, a.tagList);
            assertEquals("墨川", a.author);
            assertEquals(20, a.feeUnit);
            assertEquals("d", a.desc);
            assertEquals("e8", a.encStr);
            assertEquals("plugin://bookdetail?bid=1003", a.url);
            assertEquals(4200, a.popularity);
            // Both books, a normal one and an audio book of type 26, get style type 11.
            assertEquals(11, a.getStyleType());
            assertFalse(a.isTing());
            Book b = bean.books.get(1);
            assertEquals(1020, b.id);
            // A book without tagList keeps null instead of an empty array.
            assertNull(b.tagList);
            assertEquals(26, b.bookType);
            assertEquals("plugin://ting/play?bid=1020", b.playUrl);
            assertEquals("8640人在听", b.getCount());
            assertEquals(11, b.getStyleType());
            // 书单可被修改：刷新时要在第 0 位插入标题行
            bean.books.add(0, new Book());
        }
    }

    @Test
    public void emptyBookListKeepsTotalAndLeavesBooksNull() {
        // An empty books array leaves books null, while total is still read.
        String empty = "{\"code\":0,\"body\":{\"total\":5,\"books\":[]}}";
        for (Recorder r : new Recorder[]{net(5, empty), cache(empty, true)}) {
            SimilarityBookBean bean = onlyBean(r);
            assertEquals(5, bean.totalCount);
            assertNull(bean.books);
        }
    }

    @Test
    public void serverErrorCodeFailsOnNetworkButOnlyDisablesCache() {
        String error = "{\"code\":40004,\"msg\":\"书籍不存在\"}";
        // A non-zero code on the network path fails with the server's code and message.
        Recorder r = net(5, error);
        assertTrue(r.beans.isEmpty());
        assertEquals(1, r.fails.size());
        assertEquals("40004:书籍不存在", r.fails.get(0));

        r = cache(error, false);
        assertTrue(r.beans.isEmpty());
        assertTrue(r.fails.isEmpty());
    }

    @Test
    public void unusableAnswersFailWithMinusOne() {
        String noBody = "{\"code\":0,\"msg\":\"\"}";
        String broken = "{\"code\":0,\"body\":{";
        // Pairs of event and data: an answer with no body, truncated JSON and null data on event
        // 5, plus events -1 and 0 with null data; every one must fail as -1 with a null message.
        Object[][] cases = {{5, noBody}, {5, broken}, {5, null}, {-1, null}, {0, null}};
        for (Object[] c : cases) {
            Recorder r = net((Integer) c[0], c[1]);
            assertTrue(r.beans.isEmpty());
            assertEquals("event " + c[0] + " " + c[1], 1, r.fails.size());
            assertEquals("-1:null", r.fails.get(0));
        }
        // 其它事件不回调
        assertTrue(net(3, BOOKS).fails.isEmpty());

        // On the cache path the same unusable texts, and an empty string, only make
        // isCacheAvailable return false.
        for (String data : new String[]{noBody, broken, ""}) {
            Recorder c = cache(data, false);
            assertTrue(c.beans.isEmpty());
            assertTrue(c.fails.isEmpty());
        }
    }
}
