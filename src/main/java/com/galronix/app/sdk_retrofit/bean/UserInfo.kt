/*
 * Holds a user's profile as mapped by Gson. SerializedName binds the snake_case JSON keys to the
 * camelCase fields, and the other fields match their JSON keys by name.
 */
package com.galronix.app.sdk_retrofit.bean

import com.google.gson.annotations.SerializedName

class UserInfo {
    /**
     * Each field starts at 0 or an empty string, so a key missing from the JSON leaves that
     * default in place.
     */
    var id = 0
    var birthday: String = ""
    var education: String = ""
    var gender: String = ""
    var roles: String = ""
    var roleTypes: String = ""

    @SerializedName("team_name")
    var teamName: String = ""

    @SerializedName("real_name")
    var realName: String = ""
    var avatar: String = ""

    @SerializedName("native_place")
    var nativePlace: String = ""

    @SerializedName("marital_status")
    var maritalStatus: String = ""
    var induction: String = ""
    var phone: String = ""
    var servs: String = ""
    @SerializedName("identity_no")
    var identityNo: String = ""

    @SerializedName("staff_num")
    var staffNum: String = ""
    var status: String = ""

}
