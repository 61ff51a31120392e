package com.torbedor.iReader.bookshelf.presenter;

import com.torbedor.iReader.bookshelf.bean.SimilarityBookBean;

final class BindDataTask implements Runnable {
    private SimilarityCallback presenter;
    private SimilarityBookBean bean;

    BindDataTask(SimilarityCallback presenter, SimilarityBookBean bean) {
        this.presenter = presenter;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The view may detach while the request is in flight. The result is then dropped.
        if (presenter.presenter.isViewAttached()) {
            if (bean != null) {
                // totalCount is set before binding, so getTitleDesc during binding sees the new
                // count.
                presenter.presenter.totalCount = bean.totalCount;
                presenter.presenter.getView().bindData(presenter.isRefresh, bean);
            } else {
                // A null bean shows the empty state on refresh and the load-more error form
                // otherwise.
                if (presenter.isRefresh) {
                    presenter.presenter.getView().setLoadingNoData(true);
                }else {
                    presenter.presenter.getView().setLoadingError(false);
                }
            }
        }
    }
}
