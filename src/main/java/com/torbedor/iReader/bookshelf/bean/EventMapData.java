/*
 * Plain public-field holder for one analytics event: page, clicked or exposed resource, enclosing
 * block, a string-to-string extension map and a list of exposed blocks, each Block holding its own
 * type, id, name and position. Fastjson turns it into event JSON keyed by these field names.
 */
package com.torbedor.iReader.bookshelf.bean;

import android.support.v4.util.ArrayMap;

import java.util.List;

/**
 * 打点数据，由 fastjson 转成事件的 JSON
 */
public class EventMapData {

    /**
     * 页面信息
     */
    public String page_type;
    public String page_name;
    public String page_key;

    /**
     * 点击或曝光的资源
     */
    public String cli_res_type;
    public String cli_res_id;
    public String cli_res_name;
    public String cli_res_pos;

    /**
     * 所在模块
     */
    public String block_type;
    public String block_id;
    public String block_name;
    public String block_pos;

    /**
     * 扩展字段
     */
    public ArrayMap<String, String> ext;

    /**
     * 曝光的模块列表
     */
    public List<Block> blocks;

    /**
     * 模块信息
     */
    public static class Block {
        public String type;
        public String id;
        public String name;
        public String pos;
    }
}
