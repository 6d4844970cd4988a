/*
 * Wraps each observer so it fires only while pending is set, and compareAndSet clears the flag on
 * the first delivery. A new value therefore reaches at most one observer once, and observers that
 * attach later or become active again do not get it.
 */
package com.melrirex.base.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 一次性结果：每个新值只交给观察者一次，之后注册的观察者收不到旧值
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }
    }

    override fun setValue(value: T?) {
        // Set first because setValue dispatches to active observers synchronously, and they test
        // this flag.
        pending.set(true)
        super.setValue(value)
    }
}
