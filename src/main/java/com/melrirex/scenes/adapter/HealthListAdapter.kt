/*
 * Lists health articles, one item_scenes_row per HealthBean, starting from an empty list. Only the
 * title is bound; the info line of the shared layout is left unset.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse

class HealthListAdapter :
    BaseQuickAdapter<GetHealthKnowledgeResponse.HealthBean, BaseViewHolder>(R.layout.item_scenes_row, arrayListOf()) {

    override fun convert(holder: BaseViewHolder, item: GetHealthKnowledgeResponse.HealthBean) {
        holder.setText(R.id.nameTv, printNoNull(item.title))
    }
}
