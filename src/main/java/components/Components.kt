/*
 * get returns the first instance of type in argument order and throws NoSuchElementException when
 * none matches.
 */
package components

/** The instances a component is built from, looked up by type. */
class DependencyContainer(private vararg val instances: Any) {
    fun <T> get(type: Class<T>): T = type.cast(instances.first { type.isInstance(it) })
}

/** Builds a component from its dependencies. */
fun interface InstanceFactory {
    fun create(container: DependencyContainer): Any?
}
