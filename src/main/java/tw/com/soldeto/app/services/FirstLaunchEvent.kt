/*
 * Serializable record of whether first-launch handling ran for one version string.
 */
package tw.com.soldeto.app.services

import kotlinx.serialization.Serializable

@Serializable
data class FirstLaunchEvent
(
    var Version: String = "",
    var Launched: Boolean = false
);
