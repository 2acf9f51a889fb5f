// Stand-in for the SDK's minified core Query: the collection path a it reads.
package t2

class A_2(@JvmField val a: String)
