/*
 * Tests the queue in BraintreeWebActivityViewModel. launchWithPageState enqueues a block, and
 * blocks run one at a time in order. pageStateFlow shows LOADING while the queue works and
 * COMPLETED or FAILED afterwards. A failed block stays queued until a later block restarts the
 * queue. The collector on Dispatchers.Unconfined records every state as it is emitted.
 */
package com.taptap.payment.braintree

import android.os.Looper
import com.taptap.payment.braintree.BraintreeWebActivityViewModel.PageState
import com.taptap.payment.idleUntil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BraintreeWebActivityViewModelTest {

    @Test
    fun queuedBlocksRunOneAtATimeAndAFailedOneIsQueuedAgain() {
        val vm = BraintreeWebActivityViewModel()
        val states = CopyOnWriteArrayList<PageState>()
        // Unconfined collects on the emitting thread straight away, so states sees every value,
        // starting with the initial COMPLETED.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.pageStateFlow.collect { states += it } }
        val runs = CopyOnWriteArrayList<String>()
        // a suspends for 100 ms, and b, queued behind it, must not start before "a end".
        vm.launchWithPageState(Dispatchers.IO) {
            runs += "a start"
            delay(100)
            runs += "a end"
        }
        vm.launchWithPageState(Dispatchers.IO) { runs += "b" }
        idleUntil { runs.size == 3 && vm.pageStateFlow.value == PageState.COMPLETED }
        assertEquals(listOf("a start", "a end", "b"), runs)
        // There is a single LOADING for both blocks: the flow stays LOADING between a and b.
        assertEquals(listOf(PageState.COMPLETED, PageState.LOADING, PageState.COMPLETED), states)

        var tries = 0
        // No dispatcher is passed. The first run throws, which turns the state to FAILED.
        vm.launchWithPageState { if (++tries == 1) error("declined") }
        idleUntil { PageState.FAILED in states }
        // It waits for the next block instead of running again at once.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, tries)
        // The next block brings the queue back to work, the failed one included.
        vm.launchWithPageState(Dispatchers.IO) { runs += "c" }
        // tries == 2 shows the failed block ran again along with c, and the channel ends empty.
        idleUntil { tries == 2 && "c" in runs && vm.pageStateFlow.value == PageState.COMPLETED }
        assertTrue(vm.channel.isEmpty)

        // A block sent after the queue ran dry, before its COMPLETED was seen, runs too.
        vm.launchWithPageState(Dispatchers.IO) { delay(50); runs += "d" }
        shadowOf(Looper.getMainLooper()).idle()
        val end = System.currentTimeMillis() + 5_000
        // Loops until d has run and the main looper has queued work, that is, the queue's
        // completion is posted but not yet handled. e is sent in that window.
        while ("d" !in runs || shadowOf(Looper.getMainLooper()).isIdle) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(1)
        }
        vm.launchWithPageState(Dispatchers.IO) { runs += "e" }
        // e must still run even though it was sent in that window.
        idleUntil { "e" in runs }
    }
}
