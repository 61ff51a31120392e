package com.torbedor.iReader.bookshelf.bean;

/**
 * 列表数据的公共接口，样式类型决定列表使用的 item 类型
 */
public interface HolderBean {

    /**
     * item 样式类型：12 为标题行，其它为书籍行
     */
    int getStyleType();
}
