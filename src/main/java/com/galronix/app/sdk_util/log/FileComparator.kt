package com.galronix.app.sdk_util.log

import java.io.File

/**
 * Orders log files by name, which for yyyyMMdd.log names is by date.
 */
class FileComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int = o1.name.compareTo(o2.name)
}
