package querycore

import model.Document

/** The documents a query sees. */
class QueryView(@JvmField val documents: List<Document>)
