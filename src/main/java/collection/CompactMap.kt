package collection

/** Map of pending work by key. */
class CompactMap<K, V> : HashMap<K, V>()
