package com.galronix.sc.app.ui.terminal

/**
 * Key for the module index, written by newInstance and read in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val TAG = "ChargerLowCostF"
