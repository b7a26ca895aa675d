/*
 * Screen that only sets its content to the home001 layout and adds no behavior of its own.
 */
package tw.com.soldeto.app.controllers

import android.os.Bundle
import tw.com.soldeto.app.R

class ImagePreviewController: BaseController() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home001)

    }

}
