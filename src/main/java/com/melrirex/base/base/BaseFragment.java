/*
 * Inflates the subclass layout and splits setup into a one-time init and a per-view initView. A
 * fragment instance can outlive its view, for example on the back stack, and get a new one later,
 * so inited limits init to the first view. Loading dialogs, analytics events and the network check
 * are forwarded to a hosting BaseActivity; under any other activity they do nothing or return
 * false.
 */
package com.melrirex.base.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melrirex.base.viewmodel.BaseViewModel;

import kotlin.Unit;

/**
 * 碎片基类：getLayoutId() 给出布局；init() 每个实例运行一次（在 initView() 之前），
 * initView() 在每次创建视图后运行
 */
public abstract class BaseFragment extends Fragment implements LoadStateObserver.Host {

    private boolean inited;

    protected abstract int getLayoutId();

    public void init() {
    }

    public abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before init runs, so init is not repeated for later views even if it
        // throws.
        if (!inited) {
            inited = true;
            init();
        }
        initView();
    }

    public void stateObserver(BaseViewModel vm, boolean showLoading, boolean cancelable) {
        // Uses the fragment as lifecycle owner, so the observer lasts until the fragment is
        // destroyed rather than its view; failures show a toast and run no extra callback.
        vm.getLoadState().observe(this, new LoadStateObserver(this, showLoading, cancelable, () -> Unit.INSTANCE, true));
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    @Override
    public void showLoadingDialog(boolean cancelable) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog(cancelable);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoadingDialog();
        }
    }

    public void savePageVent(String event) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).savePageVent(event);
        }
    }

    public boolean isNetworkAvailable(Context context) {
        FragmentActivity activity = getActivity();
        // false both when the host is not a BaseActivity and when there is no connected network.
        return activity instanceof BaseActivity && ((BaseActivity) activity).isNetworkAvailable(context);
    }

    /**
     * 未登录：去登录
     */
    public void noLogin() {
        ARouter.getInstance().build("/user/activity_login").navigation(getContext());
    }
}
