/*
 * A one-slot gate for threads: set() opens it and wakes one waiter under the monitor, and a
 * waiting call that finds it open closes it again and returns true, so each signal lets exactly
 * one wait pass. Both waits return false if interrupted, and the timed wait also returns false
 * once its timeout passes with the gate shut.
 */
package tw.com.soldeto.app.internal

class AutoResetEvent() {
    @Volatile
    private var isOpen = false

    constructor(open: Boolean) : this() {
        isOpen = open
    }

    private val monitor = java.lang.Object()

    fun waitOne(): Boolean {
        synchronized(monitor) {
            // The loop checks the flag again after each wakeup, so a spurious wakeup or a signal
            // taken by another waiter sends the thread back to waiting.
            while (!isOpen) {
                try {
                    monitor.wait()
                } catch (e: InterruptedException) {
                    return false
                }
            }
            isOpen = false
        }
        return true
    }

    fun waitOne(timeout: Long): Boolean {
        synchronized(monitor) {
            var signaled = true
            val start = System.currentTimeMillis()
            while (!isOpen) {
                try {
                    // wait(0) would wait with no limit, so a zero timeout does not wait.
                    if (timeout > 0) monitor.wait(timeout)
                } catch (ex: InterruptedException) {
                    return false
                }
                // Example: with timeout 100 and no signal, wait returns after about 100 ms,
                // elapsed is at least 100, and the call returns false; with timeout 0 it returns
                // false on the first pass.
                if (!isOpen && (System.currentTimeMillis() - start) >= timeout) {
                    signaled = false
                    break
                }
            }
            // A signal that came as the wait timed out is taken, not lost.
            isOpen = false
            return signaled
        }
    }

    fun set() {
        synchronized(monitor) {
            isOpen = true
            monitor.notify()
        }
    }

    fun reset() {
        // Clears the flag without taking the monitor and wakes no one.
        isOpen = false
    }
}
