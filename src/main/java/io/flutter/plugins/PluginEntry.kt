/*
 * Holds two strings and, as a data class, compares by value.
 */
package io.flutter.plugins

data class PluginEntry(val clsName: String, val cls: String)
