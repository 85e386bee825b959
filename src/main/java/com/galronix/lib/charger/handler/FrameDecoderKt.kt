package com.galronix.lib.charger.handler

//最小的长度
const val MIN_LEN = 16
//同步字节1
const val SYNC1 = 0xAA
//同步字节2
const val SYNC2 = 0xCC
