/*
 * Holds a request code, an argument key and a result code that the order screens share.
 */
package com.melrirex.superapp.service.constant

object Constants {

    const val RAT = 1001

    const val INFO_DETAIL_BEAN = "detailBean"

    const val DELETE_ORDER = 100

}
