/*
 * Runs view-model work in viewModelScope with uniform error handling, and unwraps API envelopes
 * into their payload or an ApiException. With the one-argument launch, an ApiException thrown by
 * dataConvert ends up as Fail carrying the server's errMsg.
 */
package com.melrirex.base

import com.melrirex.base.bean.BaseResponseBean
import com.melrirex.base.bean.LoadState
import com.melrirex.base.viewmodel.BaseViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * 请求成功的 errCode
 */
const val SUCCESS_CODE = "0"

/**
 * 在 viewModelScope（主线程）里执行请求，出错时 loadState 为 Fail（错误信息）
 */
fun BaseViewModel.launch(tryBlock: suspend CoroutineScope.() -> Unit) {
    launch(tryBlock) {
        // toString() stands in for a missing message, so Fail never carries null.
        loadState.value = LoadState.Fail(it.message ?: it.toString())
    }
}

fun BaseViewModel.launch(
    tryBlock: suspend CoroutineScope.() -> Unit,
    catchBlock: suspend CoroutineScope.(Throwable) -> Unit
) {
    viewModelScope.launch {
        try {
            tryBlock()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            catchBlock(e)
        }
    }
}

/**
 * 成功时取出 data，否则抛出带 errMsg 的异常
 */
fun <T> BaseResponseBean<T>.dataConvert(): T {
    // Only the exact string "0" counts as success; every other code throws.
    if (errCode == SUCCESS_CODE) {
        return data
    }
    throw ApiException(errCode, errMsg)
}

@JvmName("dataConvertOf")
fun <T> dataConvert(response: BaseResponseBean<T>): T = response.dataConvert()

class ApiException(val errCode: String, message: String) : Exception(message)
