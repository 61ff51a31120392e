// 宿主 App 的替身（host app stand-in, not the real host）：插件页面的 Fragment 基类。
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * 把生命周期转给 Presenter：onViewCreated / onStart / onResume，onDestroyView 时通知视图已销毁
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment {

    protected P mPresenter;
    private Handler mHandler;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    /** 沉浸式状态栏：host.immersive 设置，默认关 */
    public boolean getIsImmersive() {
        return Boolean.getBoolean("host.immersive");
    }

    /** 主线程 Handler，不为 null */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /** 关闭页面 */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** 宿主以 Fragment 方式返回结果时调用；默认不处理 */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }
}
