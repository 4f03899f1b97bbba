/*
 * Holds one shared integer constant, invalidCode, set to 99999.
 */
package com.callevik.ace.utils

public object SConst {
    public const val invalidCode: Int = 99999
}
