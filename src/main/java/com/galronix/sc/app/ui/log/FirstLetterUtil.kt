package com.galronix.sc.app.ui.log

/**
 * The first letter of each word of a name, for the log zip's name: "Li Ming" gives "LM".
 */
object FirstLetterUtil {
    fun getFirstLetter(name: String): String =
        name.split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.joinToString("") { it.substring(0, 1) }
}
