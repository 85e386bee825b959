/*
 * Uploads a battery firmware component to a charger over this ChargerChannel. The File overload
 * parses a descriptor from the file and passes its first component to the second overload. That
 * overload asks the charger to get ready, then sends a package summary holding the component's
 * size and CRC. It then streams the component's bytes in chunks: each chunk sends its own summary,
 * its payload packets and a completion packet. A final complete command is sent and its CRC result
 * is checked. Chunks go out strictly in order, and reading the next chunk overlaps with sending
 * the previous one. Payloads the charger reports missing are resent a bounded number of times, and
 * the pauses between packets depend on whether Build.DEVICE is "M5".
 */
package com.galronix.lib.charger.extensions

import android.os.Build
import android.util.Log
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.lib.charger.ChargerChannel
import com.galronix.lib.charger.R
import com.galronix.lib.charger.exception.ChargerProtocolException
import com.galronix.lib.charger.exception.FirmwareFileCRCException
import com.galronix.lib.charger.firmware.ComponentDescriptor
import com.galronix.lib.charger.firmware.FirmwareDescriptor
import com.galronix.lib.charger.protocol.p0.BatteryFirmwareChunkCompleteImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwareChunkSummaryImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwarePackageSummaryImpl
import com.galronix.lib.charger.protocol.p0.BatteryFirmwarePacketChunkDataImpl
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket
import com.galronix.lib.charger.util.CRC16Utils
import com.google.gson.GsonBuilder
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

private const val TAG = "BatteryFirmwareUpdate"

/**
 * Pretty-printing Gson used in the shown code only to log the parsed descriptor.
 */
private val gson = GsonBuilder().setPrettyPrinting().create()

/**
 * 电池固件升级
 *
 * @param file 固件升级文件
 * @param listener 升级进度监听器
 *
 */
@Throws(FirmwareFileCRCException::class, ChargerProtocolException::class, TimeoutCancellationException::class)
suspend fun ChargerChannel.firmwareUpdate(file: File, listener: FirmwareUpdateProgressListener? = null) {
    // Progress starts at 0 before the file is even parsed, so listeners see the start immediately.
    listener?.onProgress(
        AppConfig.application.getString(R.string.firmware_update_start), 0.0f
    )

    val firmwareDescriptor = FirmwareDescriptor()

    withContext(Dispatchers.IO) {
        // Parsing reads the file, so it runs on the IO dispatcher and the calling coroutine
        // suspends until the descriptor is filled in.
        firmwareDescriptor.parseFirmwareDescriptor(file)
    }

    Log.e(
        "FirmwareUpdate",
        "${Thread.currentThread().name} firmwareDescriptor:${gson.toJson(firmwareDescriptor)}"
    )

    // 这里假设充电桩当前应该对应的固件在固件清单中为数组的第0个元素
    val componentDescriptor = firmwareDescriptor.componentDescriptors[0]

    // Delegates the whole transfer; the descriptor is not used after this point.
    firmwareUpdate(file, componentDescriptor, listener)
}

/**
 * 电池固件升级
 *
 * @param file 固件升级文件
 * @param componentDescriptor 固件清单描述
 * @param listener 升级进度监听器
 *
 */
@Throws(ChargerProtocolException::class, TimeoutCancellationException::class)
suspend fun ChargerChannel.firmwareUpdate(
    file: File, componentDescriptor: ComponentDescriptor, listener: FirmwareUpdateProgressListener? = null
) {
    // 1.先发送升级准备
    val normalResponse = firmwareUpdateStartCommand()

    // 2.判断ChargerReady是否为true
    if (!normalResponse.isFirmwareUpdateReady()) {
        // This is thrown before the try block below, so a charger that is not ready gets no abort
        // command.
        val innerException = ChargerProtocolException.FirmwareResponseException()
        innerException.responseCode = normalResponse.response
        throw innerException
    }

    // 3.记录固件下载完成状态
    val firmwareChunkComplete = BatteryFirmwareChunkCompleteImpl()
    firmwareChunkComplete.chargerId = chargerId
    firmwareChunkComplete.messageNumber = parent.generateMessageNumber()
    firmwareChunkComplete.timestamp = parent.timestamp
    firmwareChunkComplete.chunkIndex = 0

    // Within this block, cancellations (including withTimeout's TimeoutCancellationException, a
    // CancellationException subclass) and ChargerProtocolException are only logged and rethrown;
    // any other exception also triggers firmwareUpdateAbort.
    try {
        // 4. 读取文件到字节数组
        RandomAccessFile(file, "r").use { raf ->

            raf.seek(componentDescriptor.binaryOffset)

            // Bytes of the component consumed so far; it drives both the read length and the
            // progress fraction.
            var readIndex = 0

            var packageSize = componentDescriptor.length

            // 5.发送摘要包
            val firmwarePackageSummary = BatteryFirmwarePackageSummaryImpl()
            firmwarePackageSummary.chargerId = chargerId
            firmwarePackageSummary.timestamp = parent.timestamp
            firmwarePackageSummary.messageNumber = parent.generateMessageNumber()
            // Size and CRC come from the descriptor, not from the bytes read later, so a
            // descriptor that disagrees with the file is only caught by the charger.
            firmwarePackageSummary.packageSize = packageSize
            firmwarePackageSummary.packageCRC = componentDescriptor.crc


            // Only the first FirmwareUpdateResponsePacket is taken, and it must arrive within 10 s
            // or TimeoutCancellationException is thrown.
            val summaryResponse = withTimeout(10000) {
                // writePacketWaitResponse yields a flow of replies, and other packet types
                // arriving first are skipped.
                parent.writePacketWaitResponse(firmwarePackageSummary).first { it is FirmwareUpdateResponsePacket }
            }
            (summaryResponse as FirmwareUpdateResponsePacket).checkSummaryResponse()

            val chunkSize = CHUNK_SUMMARY_SIZE

            // Ceiling division: packageSize = 2 * chunkSize + 1 gives 2 + 1 = 3 chunks, and
            // packageSize = chunkSize gives 0 + 1 = 1. With packageSize 0 it still gives 1, but
            // that pass reads nothing and sends no chunk.
            val chunkCount = (packageSize - 1) / chunkSize + 1

            // The chunk jobs are children of this update, and each is awaited, so a chunk that fails
            // or times out ends it with its error.
            coroutineScope {
                // Holds the send job of the previous chunk, so at most one chunk is on the wire at
                // a time.
                var preMaxSummaryJob: Deferred<Unit>? = null

                for (chunkIndex in 0 until chunkCount.toInt()) {
                    val toReadSize = (packageSize - readIndex).toInt()

                    // Full chunks use CHUNK_SUMMARY_ITEMS payloads; the last partial chunk uses
                    // ceil(remaining / CHUNK_ITEM_SIZE). For example, remaining = 2 *
                    // CHUNK_ITEM_SIZE + 5 gives (2 * CHUNK_ITEM_SIZE + 4) / CHUNK_ITEM_SIZE + 1 =
                    // 3.
                    val payloadCount = if (toReadSize < chunkSize) {
                        (toReadSize - 1) / CHUNK_ITEM_SIZE + 1
                    } else {
                        CHUNK_SUMMARY_ITEMS
                    }

                    val dataMatrix = ArrayList<ByteArray>()

                    for (payloadIndex in 0 until payloadCount) {

                        // Reported before each payload is read, so the fraction is the share of
                        // bytes already read, not the share acknowledged.
                        listener?.onProgress(
                            String.format(
                                AppConfig.application.getString(R.string.chunk_update_process),
                                (chunkIndex + 1).toString(),
                                chunkCount.toString(),
                                (payloadIndex + 1).toString(),
                                payloadCount.toString()
                            ), readIndex * 1.0f / packageSize
                        )

                        // Payload length is min(remaining bytes, CHUNK_ITEM_SIZE); only the final
                        // payload of the component can be shorter.
                        var readSize = (packageSize - readIndex).toInt()

                        if (readSize > CHUNK_ITEM_SIZE) {

                            readSize = CHUNK_ITEM_SIZE
                        }


                        // Stops the payload loop once every byte has been read, even if
                        // payloadCount asked for more items.
                        if (readSize == 0) {
                            break
                        }

                        val dataPayload = ByteArray(readSize)

                        // readFully fills the whole payload, or throws when the file ends first.
                        withContext(Dispatchers.IO) {
                            raf.readFully(dataPayload)
                        }

                        readIndex += readSize

                        dataMatrix.add(dataPayload)
                    }

                    // An empty matrix (zero-length component) sends no chunk, which also keeps
                    // chunkData's reduce from seeing an empty list.
                    if (dataMatrix.isNotEmpty()) {
                        val chunkSummaryData = BatteryChunkSummaryData(chunkIndex, dataMatrix)

                        if (preMaxSummaryJob != null) {
                            // Waiting here keeps chunks in index order and rethrows the previous
                            // chunk's failure before another chunk starts; the reads above already
                            // ran while that chunk was sending.
                            preMaxSummaryJob.await()
                        }
                        // The job runs in the update's scope, and await rethrows its failure to the caller.
                        preMaxSummaryJob = this.async {
                            // Runs the summary, payload and completion exchange for this chunk,
                            // including any resends.
                            chunkData(chunkSummaryData.payloads, chunkSummaryData.chunkIndex)
                        }
                    }
                }

                // The last chunk must finish before the complete command, since the loop only
                // awaits the chunk before each new one.
                if (preMaxSummaryJob != null) {
                    preMaxSummaryJob.await()
                }
            }

            listener?.onProgress(
                AppConfig.application.getString(R.string.firmware_upload_completed), 1f
            )

            Log.e(TAG, "${Thread.currentThread().name} chunk complete")

            Log.e(TAG, "${Thread.currentThread().name} send firmware update complete command")
            // Sent only after every chunk has been confirmed; its result is checked below, after
            // the CRC progress message.
            val firmwareUpdateCompleteResult = firmwareUpdateCompleteCommand()

            listener?.onProgress(
                AppConfig.application.getString(R.string.firmawre_check_crc), 1f
            )

            firmwareUpdateCompleteResult.checkFirmwareCRC()

            Log.e(TAG, "${Thread.currentThread().name} update firmeare complete")
        }

    } catch (e: CancellationException) {
        // Cancellation and timeouts propagate unchanged, without an abort command.
        Log.e("FirmwareUpdate", "${Thread.currentThread().name} error", e)
        throw e
    } catch (e: ChargerProtocolException) {
        Log.e("FirmwareUpdate", "${Thread.currentThread().name} error", e)
        throw e
    } catch (e: Exception) {
        // Any other failure, such as an EOFException from readFully on a short file, leads to an
        // abort command before the error is rethrown.
        Log.e("FirmwareUpdate", "${Thread.currentThread().name} error", e)

        try {
            firmwareUpdateAbort()
        } catch (e: CancellationException) {
            // Cancellation while aborting replaces the original error; other abort failures are
            // only printed, so the original exception is the one rethrown.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        }
        throw e
    }

}

/**
 * 电池固件升级数据块
 *
 * @param payloads 数据块
 * @param chunkIndex 数据块索引
 *
 */
suspend fun ChargerChannel.chunkData(payloads: List<ByteArray>, chunkIndex: Int) {
    Log.e(TAG, "开始发送sum")
    val firmwareChunkSummary = BatteryFirmwareChunkSummaryImpl()
    firmwareChunkSummary.chargerId = chargerId
    firmwareChunkSummary.messageNumber = parent.generateMessageNumber()
    firmwareChunkSummary.timestamp = parent.timestamp
    firmwareChunkSummary.chunkIndex = chunkIndex
    // Chunk size is the sum of the payload lengths; reduce throws on an empty list, so callers
    // must pass at least one payload.
    firmwareChunkSummary.chunkSize = payloads.map { it.size }.reduce { acc, i -> acc + i }
    firmwareChunkSummary.chunkCRC = CRC16Utils.calculateCRC16(payloads)

    Log.e(TAG, "发sum")
    // The chunk summary has to be answered, within 10 s, before any payload of the chunk is sent.
    val summaryResult = withTimeout(10000) {
        parent.writePacketWaitResponse(firmwareChunkSummary).first {
            it is FirmwareUpdateResponsePacket
        }
    }

    (summaryResult as FirmwareUpdateResponsePacket).checkSummaryResponse()

    Log.e(TAG, "回sum")
    // Pause between the accepted summary and the first payload; M5 devices use their own delay
    // constant.
    if (Build.DEVICE.toString() != "M5") {
        delay(Battery_CHUNK_DELAY)
        Log.e(TAG, "其他手机")
    } else {
        delay(Battery_M5_CHUNK_DELAY)
        Log.e(TAG, "M5手机")
    }

    Log.e(TAG, "发送data")

    val jobs = ArrayList<CompletableDeferred<Boolean>>()
    for (payloadIndex in payloads.indices) {
        val data = payloads[payloadIndex]
        // Each payload's deferred is awaited with no timeout before the next is sent, so only one
        // payload is outstanding at a time.
        val job = chunkDataItem(chunkIndex, payloadIndex, data)
        job.await()
        jobs.add(job)
        // Extra spacing after every payload, with M5 again using its own value.
        if (Build.DEVICE.toString() == "M5") {
            delay(Battery_M5_CHUNK_ITEM_DELAY)
            Log.e(TAG, "M5手机")
        } else {
            delay(Battery_CHUNK_ITEM_DELAY)
            Log.e(TAG, "其他手机")
        }
    }

    Log.e(TAG, "完成data")

    // Pause between the last payload and the completion packet.
    if (Build.DEVICE.toString() != "M5") {
        delay(Battery_CHUNK_DELAY)
        Log.e(TAG, "batt其他手机")
    } else {
        delay(Battery_M5_CHUNK_DELAY)
        Log.e(TAG, "battM5手机")
    }

    val firmwareChunkComplete = BatteryFirmwareChunkCompleteImpl()
    firmwareChunkComplete.chargerId = chargerId
    firmwareChunkComplete.messageNumber = parent.generateMessageNumber()
    firmwareChunkComplete.timestamp = parent.timestamp
    firmwareChunkComplete.chunkIndex = chunkIndex

    Log.e(TAG, "发送完成")
    delay(1)
    // The completion reply gets 40 s, four times the summary's limit.
    val chunkCompleteResult = withTimeout(40000) {
        parent.writePacketWaitResponse(firmwareChunkComplete).first {
            it is FirmwareUpdateResponsePacket
        }
    }

    val chunkCompleteResponse = chunkCompleteResult as FirmwareUpdateResponsePacket

    // If the reply lists missing payloads, those indices are resent, starting a retry count of 0;
    // otherwise the reply's CRC result is checked.
    if (chunkCompleteResponse.isChunkInComplete()) {
        Log.e(TAG, "1checkChunkCRC")
        resendChunkData(chunkIndex, chunkCompleteResponse.listOfChunkPayloadIndex!!, payloads, 0)
    } else {
        chunkCompleteResponse.checkChunkCRC()
        Log.e(TAG, "1checkChunkCRC")
    }
}

/**
 * 电池固件升级数据块重传
 *
 * @param chunkIndex 数据块索引
 * @param failIndex 需要重传的数据包索引
 * @param payloads 数据块
 * @param failedCount 重传失败次数
 *
 */
@Throws(ChargerProtocolException.FirmwareResponseException::class)
suspend fun ChargerChannel.resendChunkData(
    chunkIndex: Int, failIndex: IntArray, payloads: List<ByteArray>, failedCount: Int
) {
    // Pause before resending, matching the pause chunkData makes before its first payload.
    if (Build.DEVICE.toString() == "M5") {
        delay(Battery_M5_CHUNK_DELAY)
        Log.e(TAG, "M5手机")
    } else {
        delay(Battery_CHUNK_DELAY)
        Log.e(TAG, "其他手机")
    }

    val jobs = ArrayList<CompletableDeferred<Boolean>>()
    failIndex.forEach {
        // Each index from the charger selects a payload of this chunk, so an index outside
        // payloads throws IndexOutOfBoundsException.
        val job = chunkDataItem(chunkIndex, it, payloads[it])
        job.await()
        jobs.add(job)
        if (Build.DEVICE.toString() == "M5") {
            // Between resent payloads this uses the chunk delay, not the per-item delay chunkData
            // uses.
            delay(Battery_M5_CHUNK_DELAY)
            Log.e(TAG, "M5手机")
        } else {
            delay(Battery_CHUNK_DELAY)
            Log.e(TAG, "其他手机")
        }
    }

    for (job in jobs) {
        withTimeout(5000) {
            job.await()
        }
    }


    if (Build.DEVICE.toString() == "M5") {
        delay(Battery_M5_CHUNK_DELAY)
        Log.e(TAG, "M5手机")
    } else {
        delay(Battery_CHUNK_DELAY)
        Log.e(TAG, "其他手机")
    }

    val firmwareChunkComplete = BatteryFirmwareChunkCompleteImpl()
    firmwareChunkComplete.chargerId = chargerId
    firmwareChunkComplete.messageNumber = parent.generateMessageNumber()
    firmwareChunkComplete.timestamp = parent.timestamp
    firmwareChunkComplete.chunkIndex = chunkIndex

    // The completion reply after a resend round gets 20 s.
    val chunkCompleteResult = withTimeout(20000) {
        parent.writePacketWaitResponse(firmwareChunkComplete).first {
            it is FirmwareUpdateResponsePacket
        }
    }
    val chunkCompleteResponse = chunkCompleteResult as FirmwareUpdateResponsePacket

    // The retry limit allows two resend rounds. A call with failedCount 0 may recurse once with 1.
    // If the chunk is still incomplete after that, 1 + 1 >= 2 and the exception is thrown.
    if (!chunkCompleteResponse.isCheckCRCValid()) {
        if (chunkCompleteResponse.isChunkInComplete()) {
            if (failedCount + 1 >= 2) {
                val innerException = ChargerProtocolException.FirmwareResponseException()
                innerException.responseCode = chunkCompleteResponse.response
                throw innerException
            }
            // Recurses with the new list of missing payloads and a count one higher.
            resendChunkData(chunkIndex, chunkCompleteResponse.listOfChunkPayloadIndex!!, payloads, failedCount + 1)
        } else {
            // A CRC failure with nothing reported missing is passed to checkSummaryResponse; a
            // valid CRC ends the resend without further checks.
            chunkCompleteResponse.checkSummaryResponse()
        }
    }
}

/**
 * 电池固件升级数据包发送
 *
 * @param chunkIndex 数据块索引
 * @param payloadIndex 数据包索引
 * @param payload 数据包
 *
 */
suspend fun ChargerChannel.chunkDataItem(
    chunkIndex: Int,
    payloadIndex: Int,
    payload: ByteArray
): CompletableDeferred<Boolean> {
    // Spaces consecutive packets by at least 1 ms and gives other coroutines a chance to run.
    delay(1)
    val packetChunkData = BatteryFirmwarePacketChunkDataImpl()

    // Every send, resends included, takes a fresh message number, so a resent payload never reuses
    // its first number.
    packetChunkData.messageNumber = parent.generateMessageNumber()
    packetChunkData.chargerId = chargerId
    packetChunkData.timestamp = parent.timestamp
    packetChunkData.payload = payload
    packetChunkData.chunkIndex = chunkIndex
    packetChunkData.payloadIndex = payloadIndex
    // Written without waiting for a reply packet; callers await the returned deferred instead.
    return parent.writeNoAckPacket(packetChunkData)
}
