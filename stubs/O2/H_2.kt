// Stand-in for the messaging SDK's topic operation: an operation code ("S" subscribe) on a topic.
package O2

class H_2(@JvmField val a: String, @JvmField val b: String?)
