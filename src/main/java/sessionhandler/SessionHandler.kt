/*
 * Session handlers built from a session, its owner, a listener and a list of handlers. The
 * configured variant adds a config and passes the rest to the basic one.
 */
package sessionhandler

import session.Session
import session.SessionOwner

class SessionConfig
interface SessionListener
interface SessionHandler

open class BasicSessionHandler(
    @JvmField val session: Session, @JvmField val owner: SessionOwner,
    @JvmField val listener: SessionListener, @JvmField val handlers: List<*>,
) : SessionHandler

class ConfiguredSessionHandler(
    session: Session, owner: SessionOwner, @JvmField val config: SessionConfig,
    listener: SessionListener, handlers: List<*>,
) : BasicSessionHandler(session, owner, listener, handlers)
