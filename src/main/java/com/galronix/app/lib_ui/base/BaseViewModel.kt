package com.galronix.app.lib_ui.base

import androidx.lifecycle.ViewModel

/**
 * The ViewModel type of BaseVMActivity pages.
 */
open class BaseViewModel : ViewModel()
