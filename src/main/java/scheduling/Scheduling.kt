/*
 * Plain holders: a local store pairs a context with store settings, and a scheduled worker holds a
 * store, schedule settings and a context.
 */
package scheduling

import android.content.Context

class StoreSettings
class ScheduleSettings

class LocalStore(@JvmField val context: Context, @JvmField val settings: StoreSettings)

class ScheduledWorker(@JvmField val store: LocalStore, @JvmField val settings: ScheduleSettings, @JvmField val context: Context)
