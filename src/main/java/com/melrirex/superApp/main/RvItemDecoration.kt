/*
 * Adds the given spacing below every RecyclerView item.
 */
package com.melrirex.superApp.main

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项下方留出的间距（px）
 */
class RvItemDecoration(private val space: Float) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // toInt truncates toward zero, so a space of 7.9 gives a 7 px gap.
        outRect.bottom = space.toInt()
    }
}
