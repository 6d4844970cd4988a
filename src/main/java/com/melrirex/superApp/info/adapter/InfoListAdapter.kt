/*
 * Binds information cards: each row shows the title and either a Glide-loaded cover image or a
 * JzvdStd player using the cover as its poster, chosen by whether the video URL is empty. The
 * start button records the row in curPlayPosition before passing the click to the player. The
 * fullscreen button opens FullScreenActivity with the URL and title as extras.
 */
package com.melrirex.superapp.info.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.superapp.info.R
import com.melrirex.superapp.info.activity.FullScreenActivity
import com.melrirex.superapp.info.bean.InfoListDetailBean

/**
 * 资讯卡片：标题，封面图，或者有视频时在卡片里播放（全屏按钮打开全屏播放）
 */
open class InfoListAdapter(data: ArrayList<InfoListDetailBean>) :
    BaseQuickAdapter<InfoListDetailBean, BaseViewHolder>(R.layout.item_info, data) {

    /** 正在播放视频的行 */
    var curPlayPosition = RecyclerView.NO_POSITION

    override fun convert(holder: BaseViewHolder, item: InfoListDetailBean) {
        holder.setText(R.id.tv_title, printNoNull(item.title))
        val video = printNoNull(item.videoUrl)
        val image = holder.getView<ImageView>(R.id.iv_info)
        val player = holder.getView<JzvdStd>(R.id.videoplayer)
        // Both views are set on every bind because rows are recycled; a row that last showed a
        // video must hide its player again.
        image.visibility = if (video.isEmpty()) View.VISIBLE else View.GONE
        player.visibility = if (video.isEmpty()) View.GONE else View.VISIBLE
        if (video.isEmpty()) {
            Glide.with(context).load(item.imgUrl).into(image)
            return
        }
        player.setUp(video, printNoNull(item.title))
        Glide.with(context).load(item.imgUrl).into(player.posterImageView)
        player.startButton.setOnClickListener {
            // Read at click time rather than bind time, so it matches the row's current position;
            // it is NO_POSITION if the row is no longer bound.
            curPlayPosition = holder.bindingAdapterPosition
            player.onClick(it)
        }
        player.fullscreenButton.setOnClickListener {
            context.startActivity(
                Intent(context, FullScreenActivity::class.java).putExtra("url", video).putExtra("title", item.title)
            )
        }
    }
}
