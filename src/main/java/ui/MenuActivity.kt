/*
 * An activity whose options menu lists the strings in items, in list order. Changes to items
 * appear only when the menu is created again.
 */
package ui

import android.app.Activity
import android.view.Menu

/** Shows items in its options menu; after a change, invalidating the menu (ActionRunnable kind 4) rebuilds it. */
class MenuActivity : Activity() {
    val items = ArrayList<String>()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        items.forEach { menu.add(it) }
        return super.onCreateOptionsMenu(menu)
    }
}
