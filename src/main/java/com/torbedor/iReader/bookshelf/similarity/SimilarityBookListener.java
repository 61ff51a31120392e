/*
 * Turns the HTTP events of a similar-books request into DataCallback calls. Events -1 and 0 report
 * failure with code -1. Event 5 carries the response text, which is parsed as JSON with code, msg
 * and body fields. A zero code with a body yields a SimilarityBookBean of the total and the parsed
 * books, and a non-zero code reports that code and msg. Bad JSON, a missing body or a non-string
 * payload fall through to a -1 failure, and all other events are ignored.
 */
package com.torbedor.iReader.bookshelf.similarity;

import com.torbedor.iReader.bookshelf.bean.Book;
import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.listener.DataCallback;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SimilarityBookListener implements PluginRely.IPluginHttpListener {

    private SimilarityBookFetcher fetcher;
    private DataCallback callback;

    SimilarityBookListener(SimilarityBookFetcher fetcher, DataCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public void onHttpEvent(int event, Object object, Object... obj) {
        switch (event) {
            case -1:
            case 0:
                // Each callback call is guarded, so a null callback silently drops the outcome.
                if(callback != null){
                    callback.onFail(-1, null);
                }
                break;
            case 5:
                // A non-string payload skips parsing and ends in the -1 failure below.
                if (object != null && object instanceof String) {
                    String data = (String) object;
                    try {
                        JSONObject root = new JSONObject(data);
                        // optInt gives 0 when code is missing, so a response without a code is
                        // treated as success.
                        int code = root.optInt("code");
                        if(code == 0){
                            JSONObject body = root.optJSONObject("body");
                            if (body != null) {
                                SimilarityBookBean bookResult = new SimilarityBookBean();
                                // With a missing or empty books array, success is still reported
                                // with the total, and books is left unassigned.
                                bookResult.totalCount = body.optInt("total");
                                JSONArray books = body.optJSONArray("books");
                                if (books != null && books.length() > 0) {
                                    List<Book> resultList = new ArrayList<>();
                                    int len = books.length();
                                    for (int i = 0; i < len; i++) {
                                        // Entries that are not objects are skipped, so the list
                                        // can be shorter than the array.
                                        JSONObject jsonObject = books.optJSONObject(i);
                                        if (jsonObject != null) {
                                            Book book = new Book();
                                            book.id = jsonObject.optInt("id");
                                            book.pic = jsonObject.optString("pic");
                                            book.icon = jsonObject.optString("icon");
                                            book.name = jsonObject.optString("name");
                                            JSONArray tagList = jsonObject.optJSONArray("tagList");
                                            if (tagList != null && tagList.length() > 0) {
                                                // tagList stays unassigned when absent or empty;
                                                // otherwise each entry is copied with optString, so
                                                // a numeric tag becomes its text.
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
                                            // Every parsed book gets style type 11, not 12, the
                                            // value SimilarityMixAdapter checks for title rows.
                                            book.styleType = 11;
                                            resultList.add(book);
                                        }

                                    }
                                    bookResult.books = resultList;
                                }
                                if(callback != null){
                                    callback.onSuccess(bookResult);
                                    // Returns so that the shared failure call after the try block
                                    // is not also reached.
                                    return;
                                }
                            }
                        }else{
                            String msg = root.optString("msg");
                            if(callback != null){
                                // The server's own code and message are passed on as they are, and
                                // the method returns before the generic failure.
                                callback.onFail(code, msg);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged and then reported as the -1 failure below.
                        e.printStackTrace();
                    }
                }
                // Reached for a non-string payload, a parse error, or a zero code without a body.
                if(callback != null){
                    callback.onFail(-1, null);
                }
                break;
            default:
                break;
        }
    }

}
