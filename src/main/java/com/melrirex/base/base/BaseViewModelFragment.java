/*
 * Creates a typed ViewModel in onCreate, which runs before onViewCreated and so before init and
 * initView. stateObserver binds its loadState with a cancelable dialog.
 */
package com.melrirex.base.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.melrirex.base.viewmodel.BaseViewModel;

/**
 * 带 ViewModel 的碎片：ViewModel 在 init() 之前创建
 */
public abstract class BaseViewModelFragment<VM extends BaseViewModel> extends BaseFragment {

    private VM viewModel;

    protected abstract Class<VM> setVMClass();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so it outlives view recreation but not the fragment.
        viewModel = new ViewModelProvider(this).get(setVMClass());
        getLifecycle().addObserver(viewModel);
    }

    public VM getViewModel() {
        return viewModel;
    }

    public void stateObserver(boolean showLoading) {
        stateObserver(viewModel, showLoading, true);
    }
}
