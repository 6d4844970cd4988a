/*
 * Adds a typed ViewModel to BaseActivity by overriding the package-private initContent hook, so
 * the ViewModel exists before initView and subclasses can use getViewModel there. The ViewModel
 * observes the activity lifecycle, and stateObserver connects its loadState to the shared
 * LoadStateObserver.
 */
package com.melrirex.base.base;

import androidx.lifecycle.ViewModelProvider;

import com.melrirex.base.viewmodel.BaseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 带 ViewModel 的页面：setVMClass() 给出类型，initView() 之前创建，并观察页面生命周期
 */
public abstract class BaseViewModelActivity<VM extends BaseViewModel> extends BaseActivity {

    private VM viewModel;

    protected abstract Class<VM> setVMClass();

    @Override
    void initContent() {
        // ViewModelProvider returns the retained instance after a configuration change, and the
        // new activity adds it as a lifecycle observer again.
        viewModel = new ViewModelProvider(this).get(setVMClass());
        getLifecycle().addObserver(viewModel);
    }

    public VM getViewModel() {
        return viewModel;
    }

    /**
     * 加载中显示加载框（可取消），失败时提示
     */
    public void stateObserver(boolean showLoading) {
        stateObserver(showLoading, true, () -> Unit.INSTANCE, true);
    }

    /**
     * @param showLoading   加载中是否显示加载框
     * @param cancelable    加载框能否取消
     * @param onFail        失败时回调
     * @param showFailToast 失败时是否提示
     */
    public void stateObserver(boolean showLoading, boolean cancelable, Function0<Unit> onFail, boolean showFailToast) {
        // Valid only after initContent, since viewModel is null before then.
        viewModel.getLoadState().observe(this, new LoadStateObserver(this, showLoading, cancelable, onFail, showFailToast));
    }
}
