/*
 * Forwards debug messages to Log.d under the given tag.
 */
package com.obvizo.v2.core.common.utils

import android.util.*

object GBLog {
    fun d(tag: String, message: String) = Log.d(tag, message)
}
