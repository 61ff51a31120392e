/*
 * Serializable book record used as a list item, with styleType returned as its item type.
 * parseBookENC sends encStr to a server command endpoint and, on a success reply, passes the reply
 * body to the JavaScript command bridge. isTing and getCount together decide whether a listener
 * count or a popularity label is shown.
 */
package com.torbedor.iReader.bookshelf.bean;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.module.proxy.NetProxy;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 封装书籍的基本信息
 */
public class Book implements HolderBean , Serializable {

    public String author;

    public String desc;

    public String icon;

    public int id;

    public String name;

    public int popularity;

    public String[] tagList;

    public int bookType;

    public int styleType;

    /**
     * 付费书籍的加密字串
     */
    public String encStr;

    public String pic;

    public String playUrl;

    public String player;

    //听书需要
    public String listenerCount;

    //听书需要
    public String wf_type;

    public String url;

    public int feeUnit;

    /**
     * Sends a network-only request, so a cached reply is never reused; for each event it handles,
     * the listener hides the progress dialog first.
     */
    public void parseBookENC() {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventID, T param, Object... message) {
                switch (eventID) {
                    // Events 0 and -1 both count as failure: a non-empty encStr gives the
                    // retry-later network message, and an empty one gives the download-failed
                    // message.
                    case 0:
                    case -1:
                        PluginRely.hideProgressDialog();
                        if (!TextUtils.isEmpty(encStr)) {
                            PluginRely.showToast("网络异常，稍后重试");
                        } else {
                            PluginRely.showToast("下载失败");
                        }
                        break;
                    case 5:
                        PluginRely.hideProgressDialog();
                        try {
                            JSONObject data = new JSONObject(String.valueOf(param));
                            // A missing code throws and lands in the JSONException catch, so no
                            // message is shown; code 0 runs the body as a command, and any other
                            // code shows msg.
                            int code = data.getInt("code");
                            String msg = data.optString("msg");
                            if (code == 0) {
                                String command = null;
                                JSONObject body = data.optJSONObject("body");
                                if (body != null) {
                                    command = body.toString();
                                    PluginRely.invokeJavascriptActionDoCommend(command);

                                }
                            } else {
                                PluginRely.showToast(msg);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        String url = PluginRely.URL_BASE_PHP + "/webintf/api/cmd?dk=" + encStr + "&pk=client_clgChap_order&pca=bkChapters.list";
        PluginRely.getUrlString(NetProxy.CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(url), listener, null);
    }

    @Override
    public int getStyleType() {//item  type
        return styleType;
    }

    public boolean isTing(){
        boolean bool = false;
        // True only when wf_type is exactly "ting"; null or any other value means the book is not
        // a listening book.
        if(!TextUtils.isEmpty(wf_type)&&TextUtils.equals(wf_type,"ting")){
            bool = true;
        }
        return bool;
    }

    public String getCount(){
        if(isTing()){
            return listenerCount;
        }else {
            // Popularity of 100 or less shows the new-book label; 12000 shows
            // CommonUtils.formatNumber(12000) followed by the popularity suffix.
            return popularity<=100?"人气新书":CommonUtils.formatNumber(popularity)+"人气";
        }
    }

}
