package com.melrirex.superapp.info.adapter

import com.melrirex.superapp.info.bean.InfoListDetailBean

/**
 * 搜索结果：和资讯列表一样的卡片
 */
class SearchInfoAdapter(data: ArrayList<InfoListDetailBean>) : InfoListAdapter(data)
