/*
 * Contract for starting and stopping a progress indicator.
 */
package tw.com.soldeto.app.views

interface IProgress {
    fun startProgress()
    fun stopProgress()
}
