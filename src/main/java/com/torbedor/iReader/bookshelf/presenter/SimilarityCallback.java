/*
 * Bridges SimilarityBookFetcher results to the UI thread: a single result posts a BindDataTask, a
 * failure posts an ErrorTask, and the list overload is ignored. Both tasks read presenter and
 * isRefresh from this object, which are fixed when the request starts.
 */
package com.torbedor.iReader.bookshelf.presenter;

import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;
import com.torbedor.iReader.bookshelf.listener.DataCallback;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

final class SimilarityCallback implements DataCallback<SimilarityBookBean> {
    final SimilarityPresenter presenter;

    final boolean isRefresh;

    SimilarityCallback(SimilarityPresenter presenter, boolean isRefresh) {
        this.presenter = presenter;
        this.isRefresh = isRefresh;
    }

    @Override
    public final void onSuccess(SimilarityBookBean t) {
        PluginRely.runOnUiThread(new BindDataTask(this, t));
    }

    @Override
    public final void onSuccess(List<SimilarityBookBean> t) {
    }

    @Override
    public final void onFail(int what, String msg) {
        PluginRely.runOnUiThread(new ErrorTask(this));
    }
}
