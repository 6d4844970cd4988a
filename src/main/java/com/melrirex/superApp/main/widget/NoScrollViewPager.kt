/*
 * Turns off both of ViewPager's touch paths.
 */
package com.melrirex.superApp.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 不能滑动翻页的 ViewPager，只由代码切换页面
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent?): Boolean = false

    /**
     * Not intercepting leaves touches to the views inside each page, so their buttons still
     * respond.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
