/*
 * Holds the fields of a message to publish, with the sender's sn, time and id filled in when each
 * bean is built.
 */
package com.melrirex.base.bean

import com.melrirex.base.utils.SpUtil

class PublishBean {
    /**
     * Read from SpUtil only once, when the bean is constructed.
     */
    var sn: String? = SpUtil["sn", ""]
    var functionCode: String? = null//方法code
    var modelValue: String? = null//模式号
    var additionalValue: String? = null//附加值
    var clientId: String? = null
    var timestamp = System.currentTimeMillis()
    /**
     * For example, a random value of 0.5 gives (4.5 + 1) × 10000 = 55000.
     */
    var messageId =
        ((Math.random() * 9 + 1) * 10000).toInt().toString() // random five-digit id
}
