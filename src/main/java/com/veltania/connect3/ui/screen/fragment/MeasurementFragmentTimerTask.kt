package com.veltania.connect3.ui.screen.fragment

import java.util.TimerTask

/**
 * Runs the action with this task, so the action can cancel it.
 */
class `MeasurementFragment$startTimer$$inlined$scheduleAtFixedRate$1`(private val action: (timerTask: TimerTask) -> Unit) : TimerTask() {
    override fun run() = action(this)
}
