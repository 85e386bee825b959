package com.galronix.sc.app.bean

/**
 * The latest app version from cha/common/checkVersionNew; mustUpdate "1" forces the update.
 */
class Version {
    var name: String = ""
    var size: String = ""
    var content: String = ""
    var downloadUrl: String = ""
    var mustUpdate: String = ""
}
