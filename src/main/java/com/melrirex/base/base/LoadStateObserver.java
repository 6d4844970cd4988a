/*
 * Turns each LoadState emission into dialog and toast actions on a Host, which is the activity or
 * fragment base class. Loading shows the dialog only when showLoading is set. Success and Fail
 * always dismiss it, and Fail then may show a toast before it calls onFail.
 */
package com.melrirex.base.base;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.melrirex.base.bean.LoadState;
import com.melrirex.base.utils.ToastUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * stateObserver 的实现：加载中显示加载框，成功时关闭，失败时关闭、提示并回调
 */
final class LoadStateObserver implements Observer<LoadState> {

    /** 显示加载框的页面或碎片 */
    interface Host {
        void showLoadingDialog(boolean cancelable);

        void dismissLoadingDialog();
    }

    private final Host host;
    private final boolean showLoading;
    private final boolean cancelable;
    private final Function0<Unit> onFail;
    private final boolean showFailToast;

    LoadStateObserver(Host host, boolean showLoading, boolean cancelable, Function0<Unit> onFail, boolean showFailToast) {
        this.host = host;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
        this.onFail = onFail;
        this.showFailToast = showFailToast;
    }

    @Override
    public void onChanged(LoadState state) {
        if (state instanceof LoadState.Loading) {
            // With showLoading false nothing is shown, but later states still call dismiss, which
            // does nothing when no dialog is showing.
            if (showLoading) {
                host.showLoadingDialog(cancelable);
            }
        } else if (state instanceof LoadState.Success) {
            host.dismissLoadingDialog();
        } else if (state instanceof LoadState.Fail) {
            host.dismissLoadingDialog();
            if (showFailToast) {
                ToastUtil.showToast(state.getMsg(), Toast.LENGTH_SHORT);
            }
            // Runs whether or not the toast was shown, after the dialog is gone.
            onFail.invoke();
        }
    }
}
