// Stand-in for appcompat's Toolbar: P is its expanded-action-view presenter, whose b is the expanded item.
package androidx.appcompat.widget

import android.view.MenuItem

class Toolbar {
    @JvmField var P: ExpandedActionViewMenuPresenter? = null

    class ExpandedActionViewMenuPresenter {
        @JvmField var b: MenuItem? = null
    }
}
