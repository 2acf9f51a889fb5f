/*
 * Document model and its JSON form. A document holds a key and nullable fields, and a batch maps
 * keys to field maps or to null. toJson and fromJson convert flat maps for storage.
 */
package model

import org.json.JSONObject

/** A document: its key (path) and fields; null data means it doesn't exist. */
open class Document(@JvmField val key: String, @JvmField val data: Map<String, Any?>?)

/** One batch of a user's writes: key to fields merged in, or null for a delete. */
class MutationBatch(@JvmField val batchId: Int) {
    /**
     * Entries are ordered by the first write to each key, and a null value marks a delete.
     */
    @JvmField val writes = LinkedHashMap<String, Map<String, Any?>?>()
    fun affectedKeys() = writes.keys
}

fun toJson(data: Map<String, Any?>) = JSONObject(data).toString()

/**
 * Reads only the top-level keys. Nested objects and arrays stay as org.json values, and JSON null
 * becomes JSONObject.NULL.
 */
fun fromJson(json: String): Map<String, Any?> = JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.get(it) } }
