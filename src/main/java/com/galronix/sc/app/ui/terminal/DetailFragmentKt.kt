/*
 * Declares a private top-level key string, "param1", under the JVM class DetailFragmentKt.
 */
@file:JvmName("DetailFragmentKt")

package com.galronix.sc.app.ui.terminal

private val ARG_PARAM1 = "param1"
