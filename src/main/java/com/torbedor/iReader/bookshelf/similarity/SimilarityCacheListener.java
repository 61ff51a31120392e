/*
 * Decides whether cached response text for a similar-books request can be used and, if so,
 * delivers it to the DataCallback. It parses the same JSON shape as SimilarityBookListener and
 * passes a SimilarityBookBean of the total and the books to onSuccess. The result is true only
 * when the text parses, code is zero and a body object exists. In every other case it returns
 * false and nothing is called on the callback.
 */
package com.torbedor.iReader.bookshelf.similarity;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.listener.DataCallback;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SimilarityCacheListener implements PluginRely.IPluginHttpCacheListener {

    private SimilarityBookFetcher fetcher;
    private DataCallback callback;

    SimilarityCacheListener(SimilarityBookFetcher fetcher, DataCallback callback){
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public <T> boolean isCacheAvailable(String object, Object... obj) {
        boolean result = false;
        // Null or empty text returns false without any parsing.
        if(!TextUtils.isEmpty(object)){
            try{
                JSONObject root = new JSONObject(object);
                // A missing code reads as 0, so such cached text counts as usable.
                int code = root.optInt("code");
                if(code == 0){
                    JSONObject body = root.optJSONObject("body");
                    if(body != null){
                        SimilarityBookBean bookResult = new SimilarityBookBean();
                        bookResult.totalCount = body.optInt("total");
                        JSONArray books = body.optJSONArray("books");
                        if(books != null && books.length() > 0){
                            List<Book> resultList = new ArrayList<>();
                            int len = books.length();
                            for(int i = 0; i < len; i++){
                                // Entries that are not objects are skipped.
                                JSONObject jsonObject = books.optJSONObject(i);
                                if(jsonObject != null){
                                    Book book = new Book();
                                    book.id = jsonObject.optInt("id");
                                    book.pic = jsonObject.optString("pic");
                                    book.icon = jsonObject.optString("icon");
                                    book.name = jsonObject.optString("name");
                                    JSONArray tagList = jsonObject.optJSONArray("tagList");
                                    if (tagList != null && tagList.length() > 0) {
                                        book.tagList = new String[tagList.length()];
                                        int l = tagList.length();
                                        for (int j = 0; j < l; j++) {
                                            book.tagList[j] = tagList.optString(j);
                                        }
                                    }
                                    book.author = jsonObject.optString("author");
                                    book.player = jsonObject.optString("player");
                                    book.feeUnit = jsonObject.optInt("feeUnit");
                                    book.bookType = jsonObject.optInt("bookType");
                                    book.desc = jsonObject.optString("desc");
                                    book.encStr = jsonObject.optString("encStr");
                                    book.url = jsonObject.optString("url");
                                    book.playUrl = jsonObject.optString("playUrl");
                                    book.listenerCount = jsonObject.optString("listenerCount");
                                    book.wf_type = jsonObject.optString("wf_type");
                                    book.popularity = jsonObject.optInt("popularity");
                                    // Same style type as the network path, so books from both
                                    // sources look alike to the adapters.
                                    book.styleType = 11;
                                    resultList.add(book);
                                }
                            }
                            bookResult.books = resultList;
                        }
                        // Set before the callback runs, so the cache counts as available even when
                        // no callback is attached.
                        result = true;
                        if(callback != null){
                            callback.onSuccess(bookResult);
                        }
                    }
                }
            } catch(JSONException e){
                // A parse error is logged, and the method returns false.
                e.printStackTrace();
            }
        }

        return result;
    }
}
