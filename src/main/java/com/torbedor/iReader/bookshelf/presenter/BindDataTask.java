/*
 * Applies a similar-books result to the presenter's view on the UI thread, and does nothing if the
 * view has detached.
 */
package com.torbedor.iReader.bookshelf.presenter;

import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;

final class BindDataTask implements Runnable {
    private SimilarityCallback callback;
    private SimilarityBookBean bean;

    BindDataTask(SimilarityCallback callback, SimilarityBookBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        if (callback.presenter.isViewAttached()) {
            if (bean != null) {
                // totalCount is stored before binding so that getTitleDesc reports the latest
                // count.
                callback.presenter.totalCount = bean.totalCount;
                callback.presenter.getView().bindData(callback.isRefresh, bean);
            } else {
                // A null result on refresh shows the no-data state; on load more it shows a
                // non-refresh loading error.
                if (callback.isRefresh) {
                    callback.presenter.getView().setLoadingNoData(true);
                }else {
                    callback.presenter.getView().setLoadingError(false);
                }
            }
        }
    }
}
