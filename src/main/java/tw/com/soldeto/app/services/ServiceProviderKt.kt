@file:JvmName("ServiceProviderKt")

package tw.com.soldeto.app.services

/**
 * Returns null when the type is unregistered or the result has a different type.
 */
inline fun <reified T : Any> IServiceProvider.getService(): T? {
    var obj = (this as IServiceProvider).getService(T::class)
    return obj as? T
}

/**
 * Throws naming the type's simple name when the service cannot be resolved.
 */
inline fun <reified T : Any> IServiceProvider.getRequiredService(): T {
    var obj = (this as IServiceProvider).getService(T::class)
    if (obj is T)
        return obj
    throw Exception(String.format("unable to get required Service %s", T::class.simpleName))
}
