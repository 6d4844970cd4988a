/*
 * Loading spinner image that turns in steps instead of smoothly. A Runnable that reposts itself
 * adds 30 degrees each frame and invalidates, and onDraw rotates the canvas about the centre
 * before the image is drawn. The loop runs from window attach until detach, controlled by the
 * mNeedToUpdateView flag.
 */
package com.melrirex.base.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.melrirex.base.R

class SpinView : AppCompatImageView {
    private lateinit var mUpdateViewRunnable: Runnable  //自定义Runnable
    private var mRotateDegrees = 0f
    private var mFrameTime: Int = 0
    private var mNeedToUpdateView = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        setImageResource(R.drawable.img_loading)
        // Integer division gives 83 ms per frame, so twelve 30-degree steps make one turn in about
        // 996 ms.
        mFrameTime = 1000 / 12
        mUpdateViewRunnable = object : Runnable {
            override fun run() {
                mRotateDegrees += 30f
                // Keeps the angle in [0, 360): 330 + 30 = 360 wraps to 0.
                mRotateDegrees =
                    if (mRotateDegrees < 360f) mRotateDegrees else mRotateDegrees - 360
                invalidate()
                if (mNeedToUpdateView) {
                    postDelayed(this, mFrameTime.toLong())
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.rotate(mRotateDegrees, width / 2f, height / 2f)  //执行旋转并绘制
        super.onDraw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mNeedToUpdateView = true
        post(mUpdateViewRunnable)
    }

    override fun onDetachedFromWindow() {
        // The frame already posted is dropped, so a re-attach starts a single loop again.
        mNeedToUpdateView = false  // 停止执行Runnable
        removeCallbacks(mUpdateViewRunnable)
        super.onDetachedFromWindow()
    }
}
