/*
 * Runs queued suspending tasks one at a time and shows their progress as a page state flow.
 * launchWithPageState puts a function that starts the task into an unlimited channel, then sets
 * LOADING. The collector started in init reacts to LOADING by draining the channel: it starts each
 * task and joins it before starting the next, then sets COMPLETED. A task that throws sets FAILED
 * and puts itself back on the channel, so draining stops until another task is queued and sets
 * LOADING again.
 */
package com.taptap.payment.braintree

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.TapLogger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * BraintreeWebActivity的ViewModel
 * 页面使用(页面状态管理) + 调用方 (订单信息管理)
 */
class BraintreeWebActivityViewModel : ViewModel() {

    enum class PageState {
        LOADING,            // 还在使用中
        FAILED,             // 业务处理失败
        COMPLETED,          // 使用结束
    }

    /**
     * Starts at COMPLETED, so nothing runs until a task is queued. Setting the value it already
     * holds emits nothing, so the drain loop checks the channel itself instead of waiting for
     * another LOADING.
     */
    val pageState = MutableStateFlow(PageState.COMPLETED)
    val pageStateFlow = pageState.asStateFlow()

    /**
     * 调用方需传入
     */
    var orderId: String? = null
    var token: String? = null

    /**
     * 在主线程发送页面状态
     */
    suspend fun sendPageState(state: PageState) = withContext(Dispatchers.Main) {
        pageState.value = state
    }

    /**
     * 管控⚠️未完工的业务
     */
    internal val channel = Channel<() -> Job>(Channel.UNLIMITED)

    init {
        // On the main thread, where blocks are sent and states set, so the COMPLETED this sets is
        // seen before a block sent after it sets LOADING again.
        viewModelScope.launch(Dispatchers.Main) {
            pageState.collect {
                when (it) {
                    PageState.LOADING -> {
                        // 处理业务
                        while (true) {
                            // A failed block waits, queued again, for the next block to be sent.
                            if (channel.isEmpty || pageState.value == PageState.FAILED) {
                                break
                            } else {
                                val item = channel.tryReceive().getOrNull()
                                // Joining keeps tasks in order: with A then B queued, B is started
                                // only after A's job finishes.
                                item?.invoke()?.join()
                            }
                        }

                        // 切换
                        if (pageState.value == PageState.LOADING) sendPageState(PageState.COMPLETED)
                    }
                    // If tasks are still queued when the state returns to COMPLETED, this sets
                    // LOADING again so they are drained.
                    PageState.COMPLETED -> {
                        // 业务来了
                        if (!channel.isEmpty) {
                            sendPageState(PageState.LOADING)
                        }
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * 将业务放入 channel 排队，并切换为LOADING状态，由LOADING期间的处理逻辑依次执行
     */
    fun launchWithPageState(
        context: CoroutineContext = EmptyCoroutineContext,
        scope: CoroutineScope = viewModelScope,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // 先占位，以便下面的 action 在失败时引用自身
        var action: () -> Job = { Job() }
        // The lambda captures the variable rather than its placeholder value, so the catch below
        // re-queues this same lambda, and a retry runs block again in a new job.
        action = {
            scope.launch(context, start) {
                try {
                    block()
                } catch (e: Throwable) {
                    TapLogger.loge("BraintreeWebActivityViewModel", "launchWithPageState error: $e")

                    // 处理失败，调用failed刷新状态
                    viewModelScope.launch {
                        // FAILED is set before the re-send, so the drain loop stops rather than
                        // picking the failing task up again at once.
                        sendPageState(PageState.FAILED)
                        // 重新放入当前业务，等待重试
                        channel.send(action)
                    }
                }
            }
        }

        // Sending before setting LOADING means the task is already queued when the collector
        // reacts.
        viewModelScope.launch {
            channel.send(action)
            sendPageState(PageState.LOADING)
        }
    }
}
