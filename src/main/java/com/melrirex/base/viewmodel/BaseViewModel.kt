/*
 * Base ViewModel that is also a lifecycle observer and gives subclasses a shared loadState
 * LiveData.
 */
package com.melrirex.base.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melrirex.base.bean.LoadState

open class BaseViewModel : ViewModel(), LifecycleObserver {
    val loadState = MutableLiveData<LoadState>()
}
