// 宿主 App 的替身（host app stand-in, not the real host）：标题栏的听书入口视图。
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 普通 ImageView；PluginRely.addViewAudioPlayEntry / removeViewAudioPlayEntry 显示或隐藏它
 */
public class PlayTrendsView extends ImageView {

    public PlayTrendsView(Context context) {
        super(context);
    }
}
