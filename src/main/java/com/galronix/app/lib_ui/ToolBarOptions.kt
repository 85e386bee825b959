package com.galronix.app.lib_ui

import com.galronix.app.sc.R

/**
 * What BaseActivity.setToolBar applies to the page's toolbar: its view id, the title (a string
 * resource or text), logo, background colour resource, and whether the navigation icon goes back.
 */
class ToolBarOptions {
    var toolbarId: Int = R.id.toolbar
    var titleId: Int = 0
    var titleString: String? = null
    var logoId: Int = 0
    var backgroundColor: Int = 0
    var isNeedNavigate: Boolean = true
    var navigateId: Int = 0
}
