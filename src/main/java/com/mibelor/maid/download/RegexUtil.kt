/*
 * Reports whether the given regex pattern matches anywhere inside the input, not necessarily the
 * whole string.
 */
package com.mibelor.maid.download

class RegexUtil {
    companion object{
        @JvmStatic
        fun isMatch(input:String, regex:String):Boolean{
            return matchesRegex( input, regex)
        }

        private fun matchesRegex(input: String, regex: String): Boolean {
            return regex.toRegex().containsMatchIn(input)
        }
    }
}
