/*
 * Requests one page of books similar to a given book id and hands the parsed result to a
 * DataCallback. The query carries the user name, the book id and the parameters added by
 * CommonUtils.addSignParam, followed by page and pageSize. An empty or null id makes the call do
 * nothing, and no callback is ever invoked.
 */
package com.torbedor.iReader.bookshelf.similarity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.cover.CommonUtils;
import com.torbedor.iReader.bookshelf.listener.DataCallback;
import com.torbedor.iReader.plugin.PluginRely;

public final class SimilarityBookFetcher{

    private static final String similarUrl = PluginRely.URL_BASE_PHP + "/zybk/api/book/similar?";

    public final void fetchSimilarityBooks(String bookId, int page, int size, DataCallback<SimilarityBookBean> callback){
        if(!TextUtils.isEmpty(bookId)){
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("usr", Account.getInstance().getUserName());
            params.put("bookId", bookId);
            CommonUtils.addSignParam(params);
            params.put("page", String.valueOf(page));
            params.put("pageSize", String.valueOf(size));
            SimilarityBookListener listener = new SimilarityBookListener(this, callback);
            SimilarityCacheListener cacheListener = new SimilarityCacheListener(this, callback);
            // Both listeners wrap the same callback. Cached text and the network response each
            // reach it through their own listener.
            PluginRely.getUrlString(true, similarUrl + CommonUtils.getUrledParamStr(params), listener, cacheListener);
        }

    }
}
