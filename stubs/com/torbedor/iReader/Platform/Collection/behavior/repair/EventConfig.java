// 宿主 App 的替身（host app stand-in, not the real host）：打点配置。
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.alibaba.fastjson.JSONObject;

public final class EventConfig {

    private JSONObject mParamData;
    private String mLogPath;
    private int mScene;
    private int mDataType;
    private long mDelayTime;
    private String mTopic;

    private EventConfig() {
    }

    public JSONObject getParamData() {
        return mParamData;
    }

    /** 延迟打点写入的日志文件，没有时为 null */
    public String getLogPath() {
        return mLogPath;
    }

    public String getTopic() {
        return mTopic;
    }

    public static final class Builder {
        private final EventConfig mConfig = new EventConfig();

        public Builder setParamData(JSONObject data) {
            mConfig.mParamData = data;
            return this;
        }

        public Builder setLogPath(String path) {
            mConfig.mLogPath = path;
            return this;
        }

        public Builder setScene(int scene) {
            mConfig.mScene = scene;
            return this;
        }

        public Builder setDataType(int dataType) {
            mConfig.mDataType = dataType;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            mConfig.mDelayTime = delayTime;
            return this;
        }

        public Builder setTopic(String topic) {
            mConfig.mTopic = topic;
            return this;
        }

        public EventConfig build() {
            return mConfig;
        }
    }
}
