/*
 * Holds a Flutter engine and does nothing else with it.
 */
package app.engine

import io.flutter.embedding.engine.FlutterEngine

class FontPrefetcher(val engine: FlutterEngine)
