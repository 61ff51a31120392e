/*
 * Tests CommonUtils helpers: building query strings, formatting numbers, choosing cover URLs,
 * classifying the screen and checking blank strings. CommonUtils keeps the screen class in static
 * fields. forgetScreenClass therefore resets them through reflection after every test and again
 * inside the screen loop, so each Robolectric qualifier set is classified afresh.
 */
package com.torbedor.iReader.bookshelf.cover;

import com.torbedor.iReader.app.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Before
    public void startBookServer() {
        BookServer.ensureRunning();    // 先于宿主替身读地址
    }

    @After
    public void forgetScreenClass() throws Exception {
        // lcdType goes back to null and both side lengths to 0.
        for (String name : new String[]{"lcdType", "lcdShortSide", "lcdLongSide"}) {
            Field field = CommonUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, "lcdType".equals(name) ? null : (Object) 0);
        }
    }

    @Test
    public void urledParamStrSkipsEmptyEntriesEncodesValuesAndAddsPluginVersion() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bookId", "1001");
        params.put("empty", "");
        params.put("", "orphan");
        params.put("q", "a b&c=d");
        // Entries with an empty key or an empty value are dropped, values are form-encoded (space
        // to +, & to %26, = to %3D), and pluginVersion=3 is added last; LinkedHashMap keeps the
        // expected order.
        assertEquals("bookId=1001&q=a+b%26c%3Dd&pluginVersion=3", CommonUtils.getUrledParamStr(params));
        // A null map gives an empty string, without even the version.
        assertEquals("", CommonUtils.getUrledParamStr(null));
    }

    @Test
    public void formatNumberBands() {
        // Below 10 a label is shown, 10 to 9999 print as they are, and from 10000 the value is
        // shown in ten-thousands with one decimal, so 12345 gives 1.2.
        assertEquals("少于10", CommonUtils.formatNumber(9));
        assertEquals("10", CommonUtils.formatNumber(10));
        assertEquals("9999", CommonUtils.formatNumber(9999));
        assertEquals("1.0万", CommonUtils.formatNumber(10000));
        assertEquals("1.2万", CommonUtils.formatNumber(12345));
    }

    @Test
    public void bookImageUrlByType() {
        // Every cover URL ends with the current screen class as p5.
        String p5 = "&p5=" + CommonUtils.getLCDType();
        // Type 26 uses the voice cover address with type=2, type 27 uses it with type=1, other
        // types use the normal download address, and a book id of 0 gives an empty string.
        assertEquals(URL.URL_VOICE_COVER + "1020&type=2" + p5, CommonUtils.getBookImageUrl(26, 1020));
        assertEquals(URL.URL_VOICE_COVER + "1027&type=1" + p5, CommonUtils.getBookImageUrl(27, 1027));
        assertEquals(URL.URL_COVER_DOWNLOAD + "1001" + p5, CommonUtils.getBookImageUrl(0, 1001));
        assertEquals("", CommonUtils.getBookImageUrl(0, 0));
    }

    @Test
    public void lcdTypeByPixelCountInEitherOrientation() throws Exception {
        // The fourth case is landscape at xhdpi, 1280x720 pixels, yet it falls in the same class
        // as the portrait 800x1280 case.
        String[][] cases = {
                {"w480dp-h640dp-mdpi", "10"},
                {"w720dp-h720dp-mdpi", "12"},
                {"w800dp-h1280dp-mdpi", "16"},
                {"w640dp-h360dp-xhdpi", "16"},
                {"w360dp-h640dp-xxhdpi", "19"},
        };
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The cached class must be cleared after each qualifier change, or the first result
            // would be returned every time.
            forgetScreenClass();
            assertEquals(c[0], c[1], CommonUtils.getLCDType());
        }
    }

    @Test
    public void emptyNullCoversBlankAndTheWordNull() {
        // Blank text and the word NULL count as empty; a prefix such as nul, or the digit 0, does
        // not.
        assertTrue(CommonUtils.isEmptyNull(null));
        assertTrue(CommonUtils.isEmptyNull(" "));
        assertTrue(CommonUtils.isEmptyNull("NULL"));
        assertFalse(CommonUtils.isEmptyNull("nul"));
        assertFalse(CommonUtils.isEmptyNull("0"));
    }
}
