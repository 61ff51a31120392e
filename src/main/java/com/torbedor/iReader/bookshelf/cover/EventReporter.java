/*
 * Converts EventMapData beans to fastjson objects and reports them through PluginRely as show or
 * click events. With immediately set, the data goes straight to PluginRely's showEvent or
 * clickEvent. Otherwise it goes through PluginRely.event with a config naming a log file in the
 * external cache directory, a scene and a topic. Deferred show events also set a data type and a
 * delay from getCustomEventDelay. The one-argument overloads report immediately.
 */
package com.torbedor.iReader.bookshelf.cover;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.bookshelf.bean.EventMapData;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;

public final class EventReporter {
    /**
     * Topic for deferred click events, used both as the event name and in their config.
     */
    private static String clickTopic = "ireader.user.clicknrt";

    public static void showEvent(EventMapData event) {
        showEvent(event, true);
    }

    public static void showEvent(EventMapData event, boolean immediately) {
        JSONObject data = (JSONObject) JSON.toJSON(event);
        if (immediately) {
            PluginRely.showEvent(null, true,
                new EventConfig.Builder()
                               .setParamData(data)
                               .build());
        } else {
            EventConfig config = new EventConfig.Builder()
                .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_bookstore")
                .setScene(2)
                .setDataType(2)
                .setDelayTime(PluginRely.getCustomEventDelay(2))
                .setTopic("ireader.user.shown")
                .build();
            PluginRely.event("ireader.user.shown", data.toJSONString(), config);
        }
    }

    public static void clickEvent(EventMapData map) {
        clickEvent(map, true);
    }

    public static void clickEvent(EventMapData map, boolean immediately) {
        if (map == null) {
            return;
        }
        if (immediately) {
            JSONObject data = (JSONObject) JSON.toJSON(map);
            PluginRely.clickEvent(null, true,
                new EventConfig.Builder()
                               .setParamData(data)
                               .build());
        } else {
            JSONObject data = (JSONObject) JSON.toJSON(map);
            // Only the deferred path checks the converted data; a null map was already dropped
            // above.
            if (data == null) {
                return;
            }
            EventConfig config = new EventConfig.Builder()
                .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_no_realtime_click")
                .setScene(7)
                .setTopic(clickTopic)
                .build();
            PluginRely.event(clickTopic, data.toString(), config);
        }
    }
}
