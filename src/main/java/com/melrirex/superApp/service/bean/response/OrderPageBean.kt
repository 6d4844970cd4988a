package com.melrirex.superapp.service.bean.response

/**
 * 我的工单的一页
 */
class OrderPageBean(val list: List<OrderListBean>, val hasNextPage: Boolean)
