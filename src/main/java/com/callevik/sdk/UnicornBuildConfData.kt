/*
 * Holds the script entry path as a mutable data-class value.
 */
package com.callevik.sdk

data class UnicornBuildConfData(var JS_ENTRY_PATH: String)
