package app.callback

/** The owner an InnerCallback belongs to. */
class Callbacks
