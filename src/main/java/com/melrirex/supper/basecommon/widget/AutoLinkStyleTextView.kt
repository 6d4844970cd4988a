/*
 * Every setText wraps the text in a SpannableString and adds a ClickableSpan over each match. A
 * tap reports the match's index to the callback stored by setOnClickCallBack. That callback is
 * read at tap time, so it can be set before or after the text.
 */
package com.melrirex.supper.basecommon.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melrirex.supper.basecommon.R

/**
 * 文字中《…》括起的部分显示为链接，点击时回调它的序号（从 0 开始）
 */
class AutoLinkStyleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var onClickCallBack: ((Int) -> Unit)? = null

    init {
        movementMethod = LinkMovementMethod.getInstance()
        // A zero highlight colour is transparent, so a tapped link is not tinted.
        highlightColor = 0
    }

    fun setOnClickCallBack(callBack: (Int) -> Unit) {
        onClickCallBack = callBack
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text == null) {
            super.setText(text, type)
            return
        }
        val spannable = SpannableString(text)
        // Example: "a《x》b《y》" gives indexes 0 and 1, with the brackets part of each link; "《》"
        // also matches, and an unclosed 《 gets no span.
        Regex("《[^》]*》").findAll(text).forEachIndexed { index, match ->
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClickCallBack?.invoke(index)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
                    ds.isUnderlineText = false
                }
            }, match.range.first, match.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        super.setText(spannable, BufferType.SPANNABLE)
    }
}
