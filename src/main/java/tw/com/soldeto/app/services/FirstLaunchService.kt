/*
 * Keeps a JSON list of per-version launch records in the app's files directory, and runs one-time
 * handling when the app launches. The constructor loads the list, or uses an empty list when the
 * file is missing, empty or reading it throws an IOException. launchApp checks the record for
 * version "1.0.0" and, if it is not yet marked, changes and saves the server addresses, logs out,
 * and then marks and saves that record so later launches skip it.
 */
package tw.com.soldeto.app.services

import java.io.File
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tw.com.soldeto.app.helper.OSHelper

class FirstLaunchService: JsonConfigService<ArrayList<FirstLaunchEvent>>() {
    init {
        this.config = try {
            val file = this.getFile()
            if (!file.exists()) {
                getDefaultConfig();
            } else {
                val content = file.readText(Charsets.UTF_8)
                if (content == "") {
                    getDefaultConfig();
                } else {
                    Json.decodeFromString<ArrayList<FirstLaunchEvent>>(content);
                }
            }

        } catch (e: IOException) {
            getDefaultConfig();
        }
    }

        /**
         * Returns the loaded list itself, so changes made by callers are written out the next time
         * setFirstLaunch saves.
         */
        fun getOptions() :ArrayList<FirstLaunchEvent> {
            return config!!; };

        public override fun getFile(): File {
            return File(context.filesDir, "firstlaunch_event.json");
        }

        override fun getDefaultConfig(): ArrayList<FirstLaunchEvent> {
            return arrayListOf<FirstLaunchEvent>()
        }

        public fun launchApp(){

            // on the first launch of this version, reset the server endpoints and log out
            if (isFirstLaunch("1.0.0")) {


                val service = ServiceProvider.shared.getRequiredService<AppOptionsService>();
                service.options.webBaseUrl = "https://app-backend.example";
                service.options.apiBaseUrl = "https://app-backend.example/App1";
                service.options.photoBaseUrl = "https://app-storage.example/main";
                // The URLs are changed on the shared options object, so saveConfig must follow
                // for them to be persisted.
                service.saveConfig();


                val authService = ServiceProvider.shared.getRequiredService<AuthService>();
                authService.logout();

                // The record is written last, so if a step above throws, it stays unset and the
                // handling runs again on the next launch.
                setFirstLaunch("1.0.0", true)

            }
        }

        fun getVersion() : String{
            // Throws a NullPointerException when OSHelper has no version name.
            return OSHelper.versionName!!;
        }

        private fun isFirstLaunch(version: String):Boolean{
            // A missing record gives null, and null != true is true, so the launch counts as the
            // first one; a record with Launched false also counts as the first one.
            return config.filter { event -> event.Version == version }.firstOrNull()?.Launched != true;
        }

        private fun setFirstLaunch(version: String, launched:Boolean){
            // Only the first matching record is updated, and a new one is appended only when none
            // matches, so repeated calls add no duplicate for that version.
            val launchedevent = config.filter { event -> event.Version == version }.firstOrNull();
            if (launchedevent==null){
                val event = FirstLaunchEvent();
                event.Launched = launched;
                event.Version = version;
                config.add(event);
            }
            else{
                launchedevent.Launched = launched;
            }


            // The whole list is written again each time, replacing the file's previous contents.
            val file = this.getFile()

            if (this.config == null) {
                file.writeText("", Charsets.UTF_8);
            } else {
                file.writeText(Json.encodeToString(this.config), Charsets.UTF_8);
            }
        }

}
