/*
 * Runs one of several jobs chosen by the integer kind, casting target to the type that kind
 * expects. Kinds 0 to 7 each have their own type; every other kind treats target as an OnlineState
 * and handles a response timeout.
 */
package app.tasks

import channel.Channel
import app.firestore.local.LocalStore
import media.Player
import messaging.NotificationPreferences
import messaging.NotificationSetup
import app.firestore.remote.OnlineState
import app.firestore.remote.ManagedStream as Stream
import app.firestore.remote.StreamState
import timing.ScheduledAction
import ui.MenuActivity
import work.WorkItem

import com.google.firebase.messaging.FirebaseMessaging

import java.util.Locale

class ActionRunnable(val target: Any?, val kind: Int): Runnable {
    override fun run() {
        when(kind) {
            0 -> (target as Channel.Handler.Reply).send(null)
            1 -> (target as ScheduledAction).action.perform()
            2 -> {
                val m = target as FirebaseMessaging
                val context = m.c
                NotificationSetup.initialize(context)
                NotificationPreferences.update(context, m.d, m.m())
                if (m.m()) m.h()
            }
            3 -> (target as WorkItem).execute()
            4 -> (target as MenuActivity).invalidateOptionsMenu()
            5 -> (target as Player.Listener).notifyChanged()
            6 -> (target as LocalStore).scheduler.start()
            7 -> { // Leave backoff and start the stream again
                val s = target as Stream
                // The stream must still be in Backoff; its state is reset to Initial before
                // start(), and it is then asserted to have started.
                util.Assert.check("State should still be backoff but was %s", s.state == StreamState.Backoff, s.state)
                s.state = StreamState.Initial
                s.start()
                util.Assert.check("Stream should have started", s.isStarted())
            }
            else -> { // OnlineState: timeout
                val o = target as OnlineState
                // The timer is cleared first, and the state must still be UNKNOWN, since a move to
                // any other state should have cancelled this timer. After the warning, which
                // always says 10 seconds, the state becomes OFFLINE.
                o.timer = null
                util.Assert.check("Timer should be canceled if we transitioned to a different state.", o.current == app.firestore.core.OnlineStateKind.UNKNOWN)
                o.logWarning(String.format(
                    Locale.ENGLISH,
                    "Backend didn't respond within %d seconds\n",
                    10
                ))
                o.updateState(app.firestore.core.OnlineStateKind.OFFLINE)
            }
        }
    }
}
