/*
 * Wraps LinearLayoutManager's layout pass so that an IndexOutOfBoundsException thrown inside it is
 * printed and swallowed instead of crashing the app.
 */
package com.melrirex.superapp.info

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表数据先清空、后通知时，布局可能越界：忽略这一次布局
 */
class MyContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout pass
            // still propagates.
            e.printStackTrace()
        }
    }
}
