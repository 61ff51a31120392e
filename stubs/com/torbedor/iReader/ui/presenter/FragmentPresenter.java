// 宿主 App 的替身（host app stand-in, not the real host）：Fragment 的 Presenter 基类。
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

public class FragmentPresenter<V> {

    protected V mView;
    // 视图销毁后为 true，onViewCreated 再次创建时复位
    private boolean mViewDestroyed;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    /** 有视图且视图未被销毁 */
    public boolean isViewAttached() {
        return mView != null && !mViewDestroyed;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewDestroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    /** BaseFragment.onDestroyView 调用；之后 isViewAttached() 为 false */
    public void onDestroyView() {
        mViewDestroyed = true;
    }
}
