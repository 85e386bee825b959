/*
 * Goes through four DAOs of the app's database in one coroutine. It checks that inserted rows come
 * back with their fields, that list(n) gives at most n rows with the newest time first, and how
 * rows are replaced and deleted.
 */
package com.galronix.lib.charger.db

import com.galronix.lib.charger.component.charger.DBBgendService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.galronix.sc.app.AppTest
import org.junit.Test

class AppDatabaseTest : AppTest() {

    // The database App.initDB built for this run
    private val db = DBBgendService.appDatabase

    @Test
    fun rowsGoInComeBackNewestFirstAndAreDeleted() = runBlocking {
        val dao = db.chargerConfigDao()
        for (t in 1L..3L) dao.insert(ChargerConfig().apply { chargerId = 7; major = 1; minor = 2; micro = t.toInt(); changerMode = 1; time = t })
        val configs = dao.list(2)
        // Times 1, 2 and 3 were inserted; list(2) keeps the two newest, 3 then 2.
        assertEquals(listOf(3L, 2L), configs.map { it.time })
        assertEquals(3, configs[0].micro)
        assertEquals(1, configs[0].changerMode)
        dao.delete(configs.map { it._id!! }.toMutableList())
        // Deleting the two listed ids leaves only the row with time 1.
        assertEquals(listOf(1L), dao.list(10).map { it.time })

        val modules = db.chargerModuleInfoDao()
        modules.insert(ChargerModuleInfo().apply { chargerId = 7; moduleIndex = 2; outputVoltage = 540; protectionMode = 3; time = 5 })
        val module = modules.list(10).single()
        assertEquals(2, module.moduleIndex)
        assertEquals(540, module.outputVoltage)
        assertEquals(3, module.protectionMode)
        modules.delete(module._id!!)
        assertTrue(modules.list(10).isEmpty())

        val status = db.chargerStatusDao()
        // 0x1000000 is 16777216, one past the 24-bit range, and comes back whole.
        status.insert(ChargerStatus().apply { chargerId = 7; chargerSystemFault = 0x1000000L; time = 9 })
        assertEquals(0x1000000L, status.list(10).single().chargerSystemFault)
        // A row stored again under its _id replaces it; list gives the newest by time.
        status.insert(status.list(10).single().apply { chargerSystemFault = 1 })
        for (t in listOf(12L, 3L)) status.insert(ChargerStatus().apply { time = t })
        // The row with time 3 is older than 9, so it falls outside the two newest.
        assertEquals(listOf(12L, 9L), status.list(2).map { it.time })
        assertEquals(1L, status.list(2)[1].chargerSystemFault)

        val history = db.bleDeviceHistoryDao()
        history.insert(BLEDeviceHistory().apply { bleName = "EAVCHG00001"; lastConnectTime = 1 })
        history.insert(BLEDeviceHistory().apply { bleName = "EAVCHG00001"; lastConnectTime = 2 })
        // Two inserts under one bleName leave a single row holding the later time, 2.
        assertEquals(listOf(2L), history.all().map { it.lastConnectTime })
        history.delete("EAVCHG00001")
        assertTrue(history.all().isEmpty())
    }
}
