/*
 * Holds the cmd, code and sn strings of a response as one value.
 */
package com.melrirex.superapp.wifinet.bean

data class SnResponseBean(val cmd:String,
                          val code:String,
                          val sn:String)
