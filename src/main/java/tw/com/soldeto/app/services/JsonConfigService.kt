/*
 * Keeps one settings object of type T in memory and stores it as UTF-8 JSON in a file the subclass
 * chooses. Because config is lateinit, loadConfig must run before config is read or saveConfig is
 * called.
 */
package tw.com.soldeto.app.services

import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tw.com.soldeto.app.App

@Suppress("TYPE_PARAMETER_AS_REIFIED")
abstract class JsonConfigService<T: Any> {

    abstract fun getDefaultConfig(): T

    abstract fun getFile(): File

    lateinit var config: T

    protected val context:Context
        get() = App.shared.context

    /**
     * A missing file, empty text or an IOException while reading all yield getDefaultConfig(). A
     * decoding error is not caught here and reaches the caller.
     */
    fun loadConfig() {
        val file = getFile()
        config = if (!file.exists()) {
            getDefaultConfig()
        } else {
            try {
                val json = file.readText(Charset.forName("UTF-8"))
                if (json.isEmpty()) {
                    getDefaultConfig()
                } else {
                    Json.decodeFromString<T>(json)
                }
            }
            catch (ex: IOException) {
                getDefaultConfig()
            }
        }
    }

    fun saveConfig() {
        val file = getFile()
        if (config == null)
            file.writeText("", Charset.forName("UTF-8"))
        else {
            val json = Json.encodeToString(serializer(config.javaClass), config)
            file.writeText(json, Charset.forName("UTF-8"))
        }
    }
}
