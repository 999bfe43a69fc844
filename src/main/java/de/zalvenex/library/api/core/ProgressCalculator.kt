package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback
import de.zalvenex.eid.core.api.callbacks.AuthenticationCallback.State
import de.zalvenex.library.api.GlobalKodein
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.instance

/**
 * This class is responsible for having the progress of the whole eID process in an increasing order of magnitude.
 * Concrete progress information is provided by [AuthenticationCallback].
 * Important is the order of steps in the ident process.
 */
class ProgressCalculator : DIAware {

    override val di: DI = GlobalKodein.kodein
    private val progressReceiver: ProgressReceiver by instance()

    /**
     * Starts below 0 so that the first report of 0 passes the strictly-greater check.
     */
    private var lastReportedProgress = -1

    /**
     * Reports the progress only if it is higher than the last one reported.
     *
     * @param newProgress the value to use for progress indication
     */
    private fun reportNewProgress(newProgress: Int) {
        // Strictly greater, so repeated or late states are dropped. After 46, a late
        // PACE_COMPLETED (31) is not reported.
        if (newProgress > lastReportedProgress) {
            lastReportedProgress = newProgress
            progressReceiver.onNewProgress(newProgress)
        }
    }

    /**
     * Updates progress from [AuthenticationCallback.State]
     *
     * @param newState the new state of the whole eID process
     */
    fun calculateNewProgressBasedOnState(newState: State) {
        when (newState) {
            // Values rise in step order, from 0 up to 86.
            State.PACE_COMPLETED -> reportNewProgress(31)
            State.TA_COMPLETED -> reportNewProgress(46)
            State.CA_COMPLETED -> reportNewProgress(55)
            State.TRANSMITTED -> reportNewProgress(76)
            State.PAOS_COMPLETED -> reportNewProgress(79)
            State.REFRESHADDRESS_VALIDATED -> reportNewProgress(86)
            else -> { /* no need to update progress */
            }
        }
    }

    /**
     * Reports that pinging has completed.
     */
    fun pingingCompleted() {
        // 16 lies between start (0) and PACE_COMPLETED (31). If it comes after PACE, it is
        // ignored.
        reportNewProgress(16)
    }

    fun start() {
        // Reset so that a new run can report again from 0.
        lastReportedProgress = -1
        reportNewProgress(0)
    }

    interface ProgressReceiver {
        fun onNewProgress(newProgress: Int)
    }
}
