/*
 * Picks one server environment and copies its endpoint set into shared mutable fields that other
 * code reads. Each nested preset object holds a fixed controller, manager and device-report
 * address plus a server type label. The buildForType method maps a short lowercase key to one
 * builder, and each builder overwrites all five top-level fields from a single preset. A build
 * call must run before anything reads those fields, and a later call switches every field to the
 * new environment at once.
 */
package com.galronix.app.sdk_retrofit.config

import com.galronix.app.sdk_util.log.Logger

object UrlConfig {

    /**
     * Every builder sets this to the same value as controllerUrl. Reading any of these lateinit
     * fields before a successful build call throws UninitializedPropertyAccessException.
     */
    lateinit var url: String

    lateinit var controllerUrl: String

    lateinit var managerUrl: String

    lateinit var serverType: String

    lateinit var deviceReportUrl: String

    /**
     * Presets are read only when a builder runs. Because deviceReportUrl is a var, reassigning it
     * affects the shared fields only after the next build call for that preset.
     */
    object StageUrl {

        val controllerUrl = "http://t.company-cn.example/cs/"

        val managerUrl = "http://t.company-cn.example/ms/"

        val serverType = "STAGE"

        var deviceReportUrl = "http://t.company-cn.example/sts/"

    }

    object QAUrl {

        val controllerUrl = "http://qa.company-cn.example/cs/"

        val managerUrl = "http://qa.company-cn.example/ms/"

        val serverType = "QA"

        var deviceReportUrl = "http://qa.company-cn.example/sts/"

    }

    object EavUrl {

        val controllerUrl = "https://cs.company-cn.example:28080/cs/"

        val managerUrl = "https://ms.company-cn.example:18080/ms/"

        val serverType = "EAV"

        var deviceReportUrl = "https://ms.company-cn.example:28180/sts/"

    }

    object UsUrl {

        val controllerUrl = "https://service.company-global.example/cs/"

        val managerUrl = "https://service.company-global.example/ms/"

        val serverType = "US"

        var deviceReportUrl = "https://service.company-global.example/sts/"

    }

    object COMUrl {

        val controllerUrl = "http://www.partner.example:28080/cs/"

        val managerUrl = "http://www.partner.example:18080/ms/"

        val serverType = "COM"

        var deviceReportUrl = "http://www.partner.example:28180/sts/"

    }

    object HNUrl {

        val controllerUrl = "https://projhn.company-cn.example/cs/"

        val managerUrl = "https://projhn.company-cn.example/ms/"

        /**
         * HNUrl and TestUrl both carry "Test", so serverType alone cannot tell those two
         * environments apart.
         */
        val serverType = "Test"

        var deviceReportUrl = "https://projhn.company-cn.example/sts/"

    }

    object TestUrl {

        val controllerUrl = "http://www.company-cn-test.example/cs/"

        val managerUrl = "http://www.company-cn-test.example/ms/"

        val serverType = "Test"

        var deviceReportUrl = "http://www.company-cn-test.example/sts/"

    }

    object TempUrl {
        val controllerUrl = "http://www.sit.company-cn.example/cs/"

        val managerUrl = "http://www.sit.company-cn.example/ms/"

        val serverType = "TEMP"

        var deviceReportUrl = "http://www.sit.company-cn.example/sts/"
    }


    /**
     * Matching is exact and case-sensitive, so "EAV" or any unlisted key hits no branch. In that
     * case the fields keep their previous values, or stay uninitialized on a first call. For
     * example, buildForType("hn") runs buildForHN and leaves serverType as "Test".
     */
    fun buildForType(type: String) {
        when (type) {
            "eav" -> buildForEAV()
            "hn" -> buildForHN()
            "us" -> buildForUS()
            "com" -> buildForCOM()
            "qa" -> buildForQA()
            "test" -> buildForTest()
            "temp" -> buildForTemp()
            "stage" -> buildForStage()
        }
    }

    /**
     * Each builder assigns all five fields in sequence from one preset, so no mix of two
     * environments remains afterwards.
     */
    fun buildForStage() {
        url = StageUrl.controllerUrl
        controllerUrl = StageUrl.controllerUrl
        managerUrl = StageUrl.managerUrl
        serverType = StageUrl.serverType
        deviceReportUrl = StageUrl.deviceReportUrl
    }


    fun buildForTemp() {
        url = TempUrl.controllerUrl
        controllerUrl = TempUrl.controllerUrl
        managerUrl = TempUrl.managerUrl
        serverType = TempUrl.serverType
        deviceReportUrl = TempUrl.deviceReportUrl

        // Only the Temp builder logs the resulting values, and it does so at error level.
        Logger.e("url:$url")
        Logger.e("controllerUrl:$controllerUrl")
        Logger.e("managerUrl:$managerUrl")
        Logger.e("serverType:$serverType")
        Logger.e("deviceReportUrl:$deviceReportUrl")
    }

    /**
     * Same pattern as the other builders, here sourcing every field from QAUrl, which sets
     * serverType to "QA".
     */
    fun buildForQA() {
        url = QAUrl.controllerUrl
        controllerUrl = QAUrl.controllerUrl
        managerUrl = QAUrl.managerUrl
        serverType = QAUrl.serverType
        deviceReportUrl = QAUrl.deviceReportUrl
    }

    fun buildForEAV() {
        url = EavUrl.controllerUrl
        controllerUrl = EavUrl.controllerUrl
        managerUrl = EavUrl.managerUrl
        serverType = EavUrl.serverType
        deviceReportUrl = EavUrl.deviceReportUrl
    }

    fun buildForUS() {
        url = UsUrl.controllerUrl
        controllerUrl = UsUrl.controllerUrl
        managerUrl = UsUrl.managerUrl
        serverType = UsUrl.serverType
        deviceReportUrl = UsUrl.deviceReportUrl
    }

    fun buildForCOM() {
        url = COMUrl.controllerUrl
        controllerUrl = COMUrl.controllerUrl
        managerUrl = COMUrl.managerUrl
        serverType = COMUrl.serverType
        deviceReportUrl = COMUrl.deviceReportUrl
    }

    fun buildForHN() {
        url = HNUrl.controllerUrl
        controllerUrl = HNUrl.controllerUrl
        managerUrl = HNUrl.managerUrl
        serverType = HNUrl.serverType
        deviceReportUrl = HNUrl.deviceReportUrl
    }

    /**
     * Reached through the "test" key. It yields the same serverType as the "hn" key, but with a
     * different set of addresses.
     */
    fun buildForTest() {
        url = TestUrl.controllerUrl
        controllerUrl = TestUrl.controllerUrl
        managerUrl = TestUrl.managerUrl
        serverType = TestUrl.serverType
        deviceReportUrl = TestUrl.deviceReportUrl
    }
}
