/*
 * Tags a field with a unit string; SOURCE retention keeps it out of compiled classes.
 */
package com.galronix.lib.charger.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.SOURCE)
annotation class FieldUnit(val unit: String)
