package component

/** Builds one component from its dependencies. */
fun interface ComponentCreator { fun create(lookup: DependencyLookup): Any? }

/** Gives the component registered for a type. */
fun interface DependencyLookup { fun get(type: Class<*>): Any? }
