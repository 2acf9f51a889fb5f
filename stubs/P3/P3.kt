// Stand-in for a minified plugin that broadcasts to its context.
package P3

import android.content.Context

class b_2(@JvmField val a: Context)
