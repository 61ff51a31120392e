/*
 * Undoes the page advance after a failed fetch and shows the matching loading error.
 */
package com.torbedor.iReader.bookshelf.presenter;

/**
 * 找相似错误
 */
final class ErrorTask implements Runnable {
    private SimilarityCallback callback;

    ErrorTask( SimilarityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.presenter.isViewAttached()) {
            //出错退回一页
            callback.presenter.page--;

            // A failed refresh at page 1 drops to 0 and is clamped back to 1, while a failed load
            // of page 3 returns to 2.
            if(callback.presenter.page<=0){
                callback.presenter.page = 1;
            }

            callback.presenter.getView().setLoadingError(callback.isRefresh);

        }
    }
}
