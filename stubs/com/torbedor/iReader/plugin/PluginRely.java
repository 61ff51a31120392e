// 宿主 App 的替身（host app stand-in, not the real host）：插件调用宿主的静态桥。
// 只有插件调用到的成员；请求走真实 HTTP，结果回到主线程；书架来自 shelf.json。
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class PluginRely {

    /** 书籍服务地址：类初始化时读取 bookserver.url（不是编译期常量） */
    public static final String URL_BASE_PHP = baseUrl();

    private static final String SHELF_FILE = "/com/torbedor/iReader/plugin/shelf.json";
    private static final long QUICK_CLICK_INTERVAL = 500;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sNetExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "host-http");
            t.setDaemon(true);
            return t;
        }
    });
    // 每个 url 上次成功的应答正文（内存）
    private static final Map<String, String> sKeptBodies = new HashMap<String, String>();
    // 每个目标最后请求的地址：迟到的旧结果不交给目标（主线程访问）
    private static final Map<ZyImageTargetView, String> sTargetUrls = new WeakHashMap<ZyImageTargetView, String>();

    private static long sLastClickTime = -1;
    private static boolean sGestureEnabled = true;

    private PluginRely() {
    }

    // ---------------------------------------------------------------- 网络

    public interface IPluginHttpListener {
        /** eventID 5：param 为应答正文；0：失败 */
        <T> void onHttpEvent(int eventID, T param, Object... message);
    }

    public interface IPluginHttpCacheListener {
        /** 返回 true 表示缓存可用 */
        <T> boolean isCacheAvailable(String data, Object... obj);
    }

    /**
     * 后台线程上的 HTTP GET。有缓存监听且这个 url 留有上次成功的正文时，先在主线程交给
     * isCacheAvailable；缓存可用就不再请求网络。所有回调都在主线程。
     */
    public static void getUrlString(boolean useCache, final String url, final IPluginHttpListener listener,
                                    final IPluginHttpCacheListener cacheListener) {
        String kept = null;
        if (useCache && cacheListener != null) {
            synchronized (sKeptBodies) {
                kept = sKeptBodies.get(url);
            }
        }
        if (kept == null) {
            requestNet(url, listener);
            return;
        }
        final String cached = kept;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cacheListener.isCacheAvailable(cached)) {
                    requestNet(url, listener);
                }
            }
        });
    }

    private static void requestNet(final String url, final IPluginHttpListener listener) {
        sNetExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = httpGet(url);
                } catch (IOException e) {
                    LOG.E("PluginRely", "GET " + url + " failed: " + e);
                }
                if (body != null) {
                    synchronized (sKeptBodies) {
                        sKeptBodies.put(url, body);
                    }
                }
                final String result = body;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onHttpEvent(5, result);
                        } else {
                            listener.onHttpEvent(0, null);
                        }
                    }
                });
            }
        });
    }

    /** 200 时返回正文，其他状态码抛 IOException */
    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            return readText(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /** 读完并关闭，按 UTF-8 转成文字 */
    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /** 追加宿主的公共参数：usr 与 apiVersion */
    public static String appendURLParam(String url) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        sb.append("usr=").append(encode(Account.getInstance().getUserName()));
        sb.append("&apiVersion=").append(getAPIVersion());
        return sb.toString();
    }

    /**
     * sign = 其余参数按 key 排序、拼成 "k=v&k=v" 后的 MD5（UTF-8，小写十六进制）
     */
    public static void addSignParam(Map<String, String> params) {
        if (params == null) {
            return;
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && !"sign".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        params.put("sign", md5Hex(sb.toString()));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String baseUrl() {
        String base = System.getProperty("bookserver.url", "http://127.0.0.1:18080");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    // ---------------------------------------------------------------- 宿主信息

    /** host.apiVersion 设置，默认 730（CommonUtils 反射调用） */
    public static int getAPIVersion() {
        try {
            return Integer.parseInt(System.getProperty("host.apiVersion", "730").trim());
        } catch (NumberFormatException e) {
            return 730;
        }
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static int getDisplayWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** 系统的 status_bar_height，没有时为 0 */
    public static int getStatusBarHeight() {
        Resources res = getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    /** 距上次有效点击不到 500ms（开机时钟）时为 true；时钟回退（重新开机）不算 */
    public static boolean inQuickClick() {
        long now = SystemClock.uptimeMillis();
        if (sLastClickTime >= 0 && now >= sLastClickTime && now - sLastClickTime < QUICK_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    // ---------------------------------------------------------------- 书架

    public static List<SimilarityBook> getShelfTotalBooks() {
        List<SimilarityBook> books = new ArrayList<SimilarityBook>();
        JSONArray array = readShelf();
        for (int i = 0; i < array.size(); i++) {
            books.add(toBook(array.getJSONObject(i)));
        }
        return books;
    }

    public static List<SimilarityBook> getShelfSelectBooks() {
        List<SimilarityBook> books = new ArrayList<SimilarityBook>();
        JSONArray array = readShelf();
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.getBooleanValue("selected")) {
                books.add(toBook(item));
            }
        }
        return books;
    }

    /**
     * 最多 max 本书架书，按书架顺序；bookId 那本一定在内（排在 max 之后时替换最后一本）
     */
    public static List<SimilarityBook> getSelectOneSimilarityBooks(int max, int bookId) {
        List<SimilarityBook> all = getShelfTotalBooks();
        List<SimilarityBook> result = new ArrayList<SimilarityBook>();
        if (max <= 0) {
            return result;
        }
        SimilarityBook target = null;
        for (SimilarityBook book : all) {
            if (book.bookId == bookId) {
                target = book;
                break;
            }
        }
        for (SimilarityBook book : all) {
            if (result.size() >= max) {
                break;
            }
            result.add(book);
        }
        if (target != null && !result.contains(target)) {
            result.set(result.size() - 1, target);
        }
        return result;
    }

    private static SimilarityBook toBook(JSONObject item) {
        SimilarityBook book = new SimilarityBook();
        book.bookId = item.getIntValue("bookId");
        book.bookName = item.getString("bookName");
        book.bookType = item.getIntValue("bookType");
        book.bookCoverPath = URL.URL_COVER_DOWNLOAD + book.bookId;
        return book;
    }

    private static JSONArray readShelf() {
        InputStream in = PluginRely.class.getResourceAsStream(SHELF_FILE);
        if (in == null) {
            throw new IllegalStateException("missing " + SHELF_FILE);
        }
        try {
            JSONArray books = JSON.parseObject(readText(in)).getJSONArray("books");
            return books != null ? books : new JSONArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SHELF_FILE, e);
        }
    }

    // ---------------------------------------------------------------- 页面跳转与界面

    /** ACTION_VIEW + url，bundle 作为 extras */
    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(buildIntent(url, bundle));
        } catch (ActivityNotFoundException e) {
            LOG.E("PluginRely", "no activity for " + url);
        }
    }

    /** 同上，等待结果；withAnim 为转场动画标志，替身不做转场 */
    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle,
                                                        int requestCode, boolean withAnim) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(buildIntent(url, bundle), requestCode);
        } catch (ActivityNotFoundException e) {
            LOG.E("PluginRely", "no activity for " + url);
        }
    }

    private static Intent buildIntent(String url, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static void showToast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            sMainHandler.post(show);
        }
    }

    /** 替身不显示进度框，无事可做 */
    public static void hideProgressDialog() {
    }

    /** 宿主执行 js 命令；替身只记日志 */
    public static void invokeJavascriptActionDoCommend(String cmd) {
        LOG.E("js_command", cmd);
    }

    public static void enableGesture(boolean enable) {
        sGestureEnabled = enable;
    }

    public static void addViewAudioPlayEntry(PlayTrendsView view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void removeViewAudioPlayEntry(PlayTrendsView view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- 打点

    public static void showEvent(Object target, boolean realtime, EventConfig config) {
        record("show", config);
    }

    public static void clickEvent(Object target, boolean realtime, EventConfig config) {
        record("click", config);
    }

    public static void event(String topic, String data, EventConfig config) {
        record(topic, data, config);
    }

    /** 替身不做批量延迟 */
    public static long getCustomEventDelay(int type) {
        return 0;
    }

    private static void record(String defaultTopic, EventConfig config) {
        String topic = config != null && config.getTopic() != null ? config.getTopic() : defaultTopic;
        JSONObject data = config != null ? config.getParamData() : null;
        record(topic, data != null ? data.toJSONString() : "{}", config);
    }

    /** 一行 "topic<TAB>json"：有日志路径时追加到该文件，否则 LOG.E("event", ...) */
    private static synchronized void record(String topic, String json, EventConfig config) {
        String line = topic + "\t" + json;
        String path = config != null ? config.getLogPath() : null;
        if (path == null || path.length() == 0) {
            LOG.E("event", line);
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            LOG.E("event", "cannot write " + path + ": " + e + " / " + line);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- 图片

    /** 由 url 得到的缓存 key */
    public static String getDownloadFullIconPathHashCode(String url) {
        return "cover_" + (url == null ? "" : url).hashCode();
    }

    /** 加载后交给目标；同一目标只收最后一次请求的结果 */
    public static void loadImage(final ZyImageTargetView target, final String url, int width, int height,
                                 Bitmap.Config config) {
        if (target == null) {
            return;
        }
        sTargetUrls.put(target, url);
        ImageListener listener = new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (isLatest(target, url)) {
                    target.onBitmapLoaded(container.getBitmap(), url);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (isLatest(target, url)) {
                    target.onBitmapFailed(error, url);
                }
            }
        };
        volleyGetWh(listener, url, getDownloadFullIconPathHashCode(url), width, height, config);
    }

    private static boolean isLatest(ZyImageTargetView target, String url) {
        String latest = sTargetUrls.get(target);
        return latest == null ? url == null : latest.equals(url);
    }

    public static void loadImage(final String url, final ZyImageLoaderListener listener, int width, int height,
                                 Bitmap.Config config) {
        ImageListener adapter = new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (listener != null) {
                    listener.onResponse(container.getBitmap(), url, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (listener != null) {
                    listener.onError(error, url, null);
                }
            }
        };
        volleyGetWh(adapter, url, getDownloadFullIconPathHashCode(url), width, height, config);
    }

    public static void volleyGetWh(ImageListener listener, String url, String cacheKey, int width, int height) {
        VolleyLoader.getInstance().get(url, cacheKey, listener, width, height);
    }

    /** 给了宽高时按宽高缩小（ARGB_8888），否则按 config 解码 */
    public static void volleyGetWh(ImageListener listener, String url, String cacheKey, int width, int height,
                                   Bitmap.Config config) {
        if (width > 0 || height > 0) {
            VolleyLoader.getInstance().get(url, cacheKey, listener, width, height);
        } else {
            VolleyLoader.getInstance().get(url, cacheKey, listener, config);
        }
    }
}
