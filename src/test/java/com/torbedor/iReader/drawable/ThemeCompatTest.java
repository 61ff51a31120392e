package com.torbedor.iReader.drawable;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.EditText;

import com.torbedor.iReader.bookshelf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ThemeCompatTest {

    @Before
    public void startBookServer() {
        BookServer.ensureRunning();    // 先于宿主替身读地址
    }

    /** 不在主题宿主里：颜色、图片、尺寸都取调用方自己的资源（这里是 2 倍密度的资源） */
    @Test
    public void resourcesComeFromTheCallersContextOutsideTheThemedHost() {
        Context app = RuntimeEnvironment.getApplication();
        Configuration doubled = new Configuration(app.getResources().getConfiguration());
        doubled.densityDpi = app.getResources().getConfiguration().densityDpi * 2;
        Resources base = app.createConfigurationContext(doubled).getResources();
        final Resources own = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getColor(int id) {
                return 0xff123456;    // 调用方自己的配色
            }
        };
        Context caller = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return own;
            }
        };
        int icon = R.drawable.icon_search;
        int size = android.R.dimen.app_icon_size;
        assertNotEquals(app.getResources().getDimensionPixelSize(size), own.getDimensionPixelSize(size));
        assertEquals(own.getDrawable(icon).getIntrinsicWidth(), ThemeCompat.getDrawable(caller, icon).getIntrinsicWidth());
        assertEquals(own.getDimensionPixelSize(size), ThemeCompat.getDimenPixel(caller, size));
        assertEquals(0xff123456, ThemeCompat.getColor(caller, R.color.color_222222));
        assertEquals(icon, ThemeCompat.getIdentifier(caller, icon));
    }

    @Test
    public void getFieldWalksUpToTheDeclaringClassAndOpensIt() throws Exception {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("长夜将明");
        // mText 是 TextView 的私有字段
        Field field = ThemeCompat.getField(edit, "mText");
        assertEquals("长夜将明", field.get(edit).toString());
        assertNull(ThemeCompat.getField(edit, "missing"));
        assertNull(ThemeCompat.getField(null, "mText"));
    }
}
