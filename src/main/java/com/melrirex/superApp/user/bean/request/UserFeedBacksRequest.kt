/*
 * Feedback body; content defaults to empty and is set before submitting.
 */
package com.melrirex.superApp.user.bean.request

data class UserFeedBacksRequest(var content: String = "")
