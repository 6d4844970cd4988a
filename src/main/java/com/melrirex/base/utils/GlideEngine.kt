/*
 * A single GlideEngine instance from the companion serves as the picture selector's ImageEngine.
 * Every engine load, whatever its variant, becomes a plain Glide load of the URL into the
 * ImageView. loadCircleImage adds a circle crop and uses one drawable both while loading and on
 * failure.
 */
package com.melrirex.base.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Glide 加载图片；也是图片选择器的图片引擎
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        // The long-image view and the completion callback are ignored, and the callback is never
        // invoked.
        loadImage(context, url, imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        loadImage(context, url, imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        loadImage(context, url, imageView)
    }

    /**
     * 圆形图片，没有图片时显示 placeholder
     */
    fun loadCircleImage(context: Context, url: String?, imageView: ImageView, placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
            .apply(RequestOptions.circleCropTransform()).into(imageView)
    }

    companion object {
        /**
         * by lazy creates the instance on first access, synchronised by default.
         */
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine() = instance
    }
}
