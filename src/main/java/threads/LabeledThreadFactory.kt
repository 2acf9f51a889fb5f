/*
 * Gives every thread it creates the same label as its name, so these threads can't be told apart
 * by name.
 */
package threads

import java.util.concurrent.ThreadFactory

/** Names each thread it makes with its label. */
class LabeledThreadFactory(private val label: String) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(r, label)
}
