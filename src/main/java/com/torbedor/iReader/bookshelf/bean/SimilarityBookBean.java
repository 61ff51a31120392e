package com.torbedor.iReader.bookshelf.bean;

import java.util.List;

/**
 * 找相似接口返回的一页数据
 */
public class SimilarityBookBean {

    /**
     * 相似书总数
     */
    public int totalCount;

    /**
     * 本页的相似书，刷新时会在第 0 位插入标题行，所以必须是可修改的列表
     */
    public List<Book> books;
}
