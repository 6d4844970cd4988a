/*
 * Settings-style row view configured from XML attributes. It inflates its layout into itself, sets
 * the label from item_name and shows or hides the divider from item_line_vis. setValue later fills
 * in the value text.
 */
package com.melrirex.superApp.user.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.melrirex.superApp.user.R

/**
 * Only the constructor that takes attributes exists, so the view cannot be built from a context
 * alone.
 */
class UserItemView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_info_item, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserItemAttr)
        val itemName = typedArray.getString(R.styleable.UserItemAttr_item_name)
        findViewById<TextView>(R.id.tv_item).text = itemName
        // item_line_vis: 0 hides the divider line, 1 shows it
        when (typedArray.getInt(R.styleable.UserItemAttr_item_line_vis, 1)) {
            0 -> findViewById<View>(R.id.view_line).visibility = GONE
            1 -> findViewById<View>(R.id.view_line).visibility = VISIBLE
        }
        // Values other than 0 or 1 leave the line as the layout declares it. recycle comes after
        // the last read because the array may not be used once recycled.
        typedArray.recycle()
    }

    /**
     * A null value leaves the value text empty.
     */
    fun setValue(value: String?) {
        findViewById<TextView>(R.id.tv_item_value).text = value
    }

}
