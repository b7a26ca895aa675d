/*
 * Streams a multipart body into the given output: the chat info as a JSON "model" field, then the
 * photo as a JPEG "file" part, then completes the form.
 */
package tw.com.soldeto.app.repos

import java.io.InputStream
import java.io.OutputStream

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tw.com.soldeto.app.internal.HttpMultiBoundaryForm

class ChatPhotoWriter(private val model: FA001Repo.ChatInfo?, private val mform: HttpMultiBoundaryForm, private val fileStream: InputStream?) :
    Function1<OutputStream, Unit> {

    override fun invoke(output: OutputStream) {
        try {
            val json = Json.encodeToString(model)
            mform.addFormValue(output, "model", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null fileStream throws NullPointerException here, before complete() runs.
        mform.addFile(output, "file","capture.jpg", "image/jpeg", fileStream!!)
        mform.complete()
    }


}
