/*
 * Implements IProgress with methods that do nothing; shared holds a replaceable default instance.
 */
package tw.com.soldeto.app.view

import tw.com.soldeto.app.views.IProgress

class NullProgress: IProgress {
    override fun startProgress() {

    }

    override fun stopProgress() {

    }
    companion object {
        var shared: IProgress = NullProgress()
    }
}
