/*
 * Contract for looking up a service by its Kotlin class; the result may be null.
 */
package tw.com.soldeto.app.services

import kotlin.reflect.KClass

interface IServiceProvider
{
    fun <T: Any> getService(type: KClass<T>): Any?;
}
