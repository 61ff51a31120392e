// 宿主 App 的替身（host app stand-in, not the real host）：封面地址，指向书籍服务替身。
package com.torbedor.iReader.app;

public final class URL {

    // 类初始化时读取 bookserver.url，调用方在后面追加书籍 id 和 "&..."
    public static final String URL_COVER_DOWNLOAD = baseUrl() + "/cover?bid=";
    public static final String URL_VOICE_COVER = baseUrl() + "/voicecover?bid=";

    private static String baseUrl() {
        String base = System.getProperty("bookserver.url", "http://127.0.0.1:18080");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
