/*
 * An immutable event identified only by its name string.
 */
package app.events.model

class Event(val name: String)
