package events

/** The source whose subscriber entries TaskRunnable(entry, publisher) notifies. */
interface Publisher
