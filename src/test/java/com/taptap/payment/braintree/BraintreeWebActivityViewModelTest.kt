package com.taptap.payment.braintree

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

@RunWith(RobolectricTestRunner::class)
class BraintreeWebActivityViewModelTest {

    @Test
    fun queuedBlocksRunOneAtATimeAndAFailedOneIsQueuedAgain() {
        val vm = BraintreeWebActivityViewModel()
        val states = CopyOnWriteArrayList<PageState>()
        CoroutineScope(Dispatchers.Unconfined).launch { vm.pageStateFlow.collect { states += it } }
        val runs = CopyOnWriteArrayList<String>()
        vm.launchWithPageState(Dispatchers.IO) {
            runs += "a start"
            delay(100)
            runs += "a end"
        }
        vm.launchWithPageState(Dispatchers.IO) { runs += "b" }
        idleUntil { runs.size == 3 && vm.pageStateFlow.value == PageState.COMPLETED }
        assertEquals(listOf("a start", "a end", "b"), runs)
        assertEquals(listOf(PageState.COMPLETED, PageState.LOADING, PageState.COMPLETED), states)

        var tries = 0
        vm.launchWithPageState(Dispatchers.IO) { if (++tries == 1) error("declined") }
        idleUntil { PageState.FAILED in states }
        // The next block brings the queue back to work, the failed one included.
        vm.launchWithPageState(Dispatchers.IO) { runs += "c" }
        idleUntil { tries == 2 && "c" in runs && vm.pageStateFlow.value == PageState.COMPLETED }
        assertTrue(vm.channel.isEmpty)
    }
}
