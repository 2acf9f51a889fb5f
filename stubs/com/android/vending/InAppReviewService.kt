// Stand-in for the Play Store app's in-app review service: answers the request it is given.
package com.android.vending

import android.os.Bundle

class InAppReviewService {
    fun requestInAppReview(packageName: String, extras: Bundle) = Bundle(extras).apply { putString("package_name", packageName) }
}
