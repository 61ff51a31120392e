// 宿主 App 的替身（host app stand-in, not the real host）：封面地址，指向书籍服务替身。
package com.torbedor.iReader.app;

import com.torbedor.iReader.plugin.PluginRely;

public final class URL {

    // 由 PluginRely.URL_BASE_PHP（bookserver.url）拼成，调用方在后面追加书籍 id 和 "&..."
    public static final String URL_COVER_DOWNLOAD = PluginRely.URL_BASE_PHP + "/cover?bid=";
    public static final String URL_VOICE_COVER = PluginRely.URL_BASE_PHP + "/voicecover?bid=";
}
