/*
 * Resolves objects by class in one synchronized method. Services are built on first request and
 * cached, while repos are built anew on every request. The reified extensions cast the untyped
 * result for the caller. Dependencies are looked up through the shared provider, so replacing
 * shared changes where nested lookups go. Nested lookups on the same instance re-enter the monitor
 * the thread already holds, so they do not block.
 */
package tw.com.soldeto.app.services

import kotlin.reflect.KClass
import tw.com.soldeto.app.repos.AuthRepo
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.repos.FA003Repo
import tw.com.soldeto.app.repos.FA004Repo

/**
 * Returns null both for an unlisted type and for a result that is not a T, since as? does not
 * throw.
 */
inline fun <reified T : Any> IServiceProvider.getService(): T? {
    return getService(T::class) as? T
}

/**
 * Throws when the provider returns null or a non-T object. The message names the requested class.
 */
inline fun <reified T : Any> IServiceProvider.getRequiredService(): T {
    val obj = getService(T::class)
    if (obj is T)
        return obj
    throw Exception(String.format("unable to get required Service %s", T::class.simpleName))
}

class ServiceProvider : IServiceProvider {

    companion object {
        /**
         * Mutable, so another IServiceProvider can be installed. Every dependency lookup below
         * goes through shared rather than this.
         */
        var shared: IServiceProvider = ServiceProvider()
    }

    private var _appOptionsService: AppOptionsService? = null
    private var _image: ImageService? = null
    private var _preferenceService: PreferenceService? = null
    private var _firstlaunch: FirstLaunchService? = null
    private var _auth: AuthService? = null
    private var _chat: ChatHubService? = null
    private var _fa001: FA001Service? = null
    private var _fa004: FA004Service? = null
    private var _upgradeRepo: UpgradeService? = null
    private var _androidUpdate: AndroidUpdateService? = null

    @Synchronized
    override fun <T : Any> getService(type: KClass<T>): Any? {
        if (type == AppOptionsService::class) {
            if (_appOptionsService == null)
                _appOptionsService = AppOptionsService()

            return _appOptionsService
        }
        // Not cached: each call reads options from the cached AppOptionsService.
        if (type == AppOptions::class) {
            return shared.getService<AppOptionsService>()?.options
        }

        if (type == AuthService::class) {
            if (_auth == null)
                // Dependencies are fetched only when the service is first built, so a later change
                // to shared does not reach a service already built.
                _auth = AuthService(shared.getService<AuthRepo>())

            return _auth
        }

        if (type == ChatHubService::class) {
            if (_chat == null)
                _chat = ChatHubService(shared.getService<AppOptions>())

            return _chat
        }

        if (type == ImageService::class) {
            if (_image == null)
                _image = ImageService(shared.getService<AppOptions>())

            return _image!!
        }

        if (type == FA001Service::class) {
            if (_fa001 == null)
                _fa001 = FA001Service(
                    shared.getService<ChatHubService>(),
                    shared.getService<FA001Repo>()
                )

            return _fa001
        }

        if (type == FA004Service::class) {
            if (_fa004 == null)
                _fa004 = FA004Service(shared.getService<FA004Repo>())

            return _fa004
        }

        if (type == PreferenceService::class) {
            if (_preferenceService == null)
                _preferenceService = PreferenceService()

            return _preferenceService
        }

        if (type == UpgradeService::class) {
            if (_upgradeRepo == null)
                _upgradeRepo = UpgradeService(shared.getService<AppOptions>())

            return _upgradeRepo
        }

        if (type == AndroidUpdateService::class) {
            if (_androidUpdate == null)
                _androidUpdate = AndroidUpdateService()

            return _androidUpdate
        }

        if (type == FirstLaunchService::class) {
            if (_firstlaunch == null)
                _firstlaunch = FirstLaunchService()

            return _firstlaunch
        }

        // Each request builds a new repo, but its AuthService, AppOptions and PreferenceService
        // come from the cached entries above.
        if (type == AuthRepo::class) {
            return AuthRepo(shared.getService<AppOptions>())
        }

        if (type == FA001Repo::class) {
            return FA001Repo(
                shared.getService<AuthService>(),
                shared.getService<AppOptions>()
            )
        }

        if (type == FA002Repo::class) {
            return FA002Repo(
                shared.getService<AuthService>(),
                shared.getService<AppOptions>()
            )
        }

        if (type == FA003Repo::class) {
            return FA003Repo(
                shared.getService<AuthService>(),
                shared.getService<AppOptions>()
            )
        }

        if (type == FA004Repo::class) {
            return FA004Repo(
                shared.getService<AppOptions>(),
                shared.getService<AuthService>(),
                shared.getService<PreferenceService>()
            )
        }

        // Unlisted types yield null, which getRequiredService turns into an exception.
        return null
    }
}
