/*
 * Loads AppOptions once, at construction, from AppOptions.json in the app files directory, using
 * defaults when the file is missing, empty or unreadable.
 */
package tw.com.soldeto.app.services

import java.io.File
import java.io.IOException
import java.nio.charset.Charset

import kotlin.io.readText

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class AppOptionsService : JsonConfigService<AppOptions>() {

    /**
     * init sets config on every path that returns.
     */
    val options: AppOptions get() = config !!


    init {
        val file = getFile()

        if (! file.exists()) {
            config = getDefaultConfig()
        } else{
            // Only IOException falls back to defaults; invalid JSON lets the decoding exception
            // escape the constructor.
            config = try {
                val fileContents = file.readText(Charset.forName("UTF-8"))
                if (fileContents == "") getDefaultConfig() else Json.decodeFromString<AppOptions>(fileContents)
            } catch (e: IOException) { getDefaultConfig() }
        }
    }


    override fun getFile(): File { return  File(context.filesDir, "AppOptions.json") }
    override fun getDefaultConfig(): AppOptions { return AppOptions() }
}
