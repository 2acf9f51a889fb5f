// Stand-in for the minified ComponentActivity.
package l3

open class d_2 : android.app.Activity()
