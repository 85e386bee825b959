/*
 * Sends one firmware component from a package file to a charger as a fixed sequence of exchanges:
 * a start command, a package summary, the data chunk by chunk, and a completion command with a CRC
 * check. The component is cut into 1280-byte chunks, and each chunk into 128-byte payloads. Each
 * chunk gets a summary packet, then its payloads one at a time with fixed pauses, then a
 * chunk-complete packet. The response to that packet can list payload indices to resend. The next
 * chunk is read from the file while the previous one is still being sent, but it is only sent once
 * that one finishes. Pause lengths depend on whether Build.DEVICE equals "M5".
 */
package com.galronix.lib.charger.extensions

import android.os.Build
import android.util.Log
import com.galronix.app.sdk_util.config.AppConfig
import com.galronix.lib.charger.ChargerDevice
import com.galronix.lib.charger.R
import com.galronix.lib.charger.exception.ChargerProtocolException
import com.galronix.lib.charger.exception.FirmwareFileCRCException
import com.galronix.lib.charger.firmware.ComponentDescriptor
import com.galronix.lib.charger.firmware.FirmwareDescriptor
import com.galronix.lib.charger.protocol.p0.FirmwareChunkCompleteImpl
import com.galronix.lib.charger.protocol.p0.FirmwareChunkSummaryImpl
import com.galronix.lib.charger.protocol.p0.FirmwarePackageSummaryImpl
import com.galronix.lib.charger.protocol.p0.FirmwarePacketChunkDataImpl
import com.galronix.lib.charger.protocol.p0.charge.FirmwareUpdateResponsePacket
import com.galronix.lib.charger.util.CRC16Utils
import com.google.gson.Gson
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Pause in milliseconds after each payload packet of a chunk on devices other than "M5".
 */
const val CHUNK_ITEM_DELAY = 80L

/**
 * Pause in milliseconds before and after a chunk's payload stream, and between resent payloads, on
 * devices other than "M5".
 */
const val CHUNK_DELAY = 80L

const val M5_CHUNK_ITEM_DELAY = 110L

const val M5_CHUNK_DELAY = 110L

const val Battery_CHUNK_ITEM_DELAY = 1L

const val Battery_M5_CHUNK_ITEM_DELAY = 1L

const val Battery_CHUNK_DELAY = 1L

const val Battery_M5_CHUNK_DELAY = 1L

/**
 * Payload packet size in bytes; only the component's final payload can be shorter.
 */
const val CHUNK_ITEM_SIZE = 128

const val CHUNK_SUMMARY_SIZE = 1280

/**
 * Ten payloads per full chunk (1280 / 128).
 */
const val CHUNK_SUMMARY_ITEMS = CHUNK_SUMMARY_SIZE / CHUNK_ITEM_SIZE

/**
 * Pretty-printing Gson, used only to log the parsed descriptor.
 */
private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

private const val TAG = "FirmwareUpdate"

/**
 * 示例
 * 解析固件压缩包，发送更新包中的第一个压缩包固件组件 [com.galronix.lib.charger.firmware.ComponentDescriptor]
 * @param file File
 */
@Throws(FirmwareFileCRCException::class, ChargerProtocolException::class, TimeoutCancellationException::class)
suspend fun ChargerDevice.firmwareUpdate(
    file: File,
    listener: FirmwareUpdateProgressListener? = null
) {
    // Progress starts at 0 before any file work.
    listener?.onProgress(AppConfig.application.getString(R.string.firmware_update_start), 0f)
    val firmwareDescriptor = FirmwareDescriptor()
    // Parsing reads the package file, so it runs on the IO dispatcher.
    withContext(Dispatchers.IO) {
        firmwareDescriptor.parseFirmwareDescriptor(file)
    }
    Log.e(TAG, "${Thread.currentThread().name} firmwareDescriptor:${gson.toJson(firmwareDescriptor)}")
    // Only the first component descriptor is sent; any other components in the package are ignored
    // here.
    val componentDescriptor = firmwareDescriptor.componentDescriptors[0]
    firmwareUpdate(file, componentDescriptor, listener)
}

/**
 * @param file File
 * @param componentDescriptor FirmwareComponentDescriptor
 */
@Throws(ChargerProtocolException::class, TimeoutCancellationException::class)
suspend fun ChargerDevice.firmwareUpdate(
    file: File,
    componentDescriptor: ComponentDescriptor,
    listener: FirmwareUpdateProgressListener? = null
) {
    // 1.1传送固件组件更新开始命令
    val firmwareComponentUpdateCommandStart = firmwareUpdateStartCommand()
    // If the charger does not report ready, this fails before the file is opened, carrying the
    // charger's response code; no abort is sent because this is outside the try.
    if (!firmwareComponentUpdateCommandStart.isFirmwareUpdateReady()) {
        throw ChargerProtocolException.FirmwareResponseException().apply {
            responseCode = firmwareComponentUpdateCommandStart.response
        }
    }
    try {
        // Seeking to the component's binary offset means every later readFully takes bytes of this
        // component only, in order.
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(componentDescriptor.binaryOffset)
            val componentSize = componentDescriptor.length
            // Total size and CRC come from the descriptor and are not recomputed from the file.
            val packageSummary = FirmwarePackageSummaryImpl().also {
                it.chargerId = chargerId
                it.timestamp = timestamp
                it.messageNumber = generateMessageNumber()
                it.packageSize = componentSize
                it.packageCRC = componentDescriptor.crc
            }
            // 发送固件总包概要并等待应答
            val summaryPacket = withTimeout(10000L) {
                // Waits up to 10 s for the first FirmwareUpdateResponsePacket and skips other
                // responses; on timeout a TimeoutCancellationException lands in the
                // CancellationException catch below, so no abort is sent.
                writePacketWaitResponse(packageSummary).first {
                    it is FirmwareUpdateResponsePacket
                } as FirmwareUpdateResponsePacket
            }
            summaryPacket.checkSummaryResponse()

            // Ceiling division, e.g. 3000 bytes gives 1 + 2999 / 1280 = 3 chunks; a size of 0
            // gives 1 chunk, which then reads nothing and sends nothing.
            val numberOfChunks: Long = 1 + (componentSize - 1) / CHUNK_SUMMARY_SIZE
            // The chunk jobs are children of this update, and each is awaited, so a chunk that fails
            // or times out ends it with its error.
            coroutineScope {
                // Job of the chunk currently on the wire; the loop reads the next chunk while it
                // runs.
                var lastCompleted: Deferred<Unit>? = null
                // Bytes read from the file so far; also the numerator of the progress fraction.
                var sent = 0
                for (i in 0 until numberOfChunks.toInt()) {
                    val remaining: Int = (componentSize - sent).toInt()
                    // 足够发送组件的完整chunk且不为最后chunk
                    val isEnoughChunk = remaining >= CHUNK_SUMMARY_SIZE
                    // 剩余payload包要发的数量
                    val oddPayloads =
                        if (isEnoughChunk) CHUNK_SUMMARY_ITEMS else (remaining - 1) / CHUNK_ITEM_SIZE + 1
                    val byteArrays = mutableListOf<ByteArray>()
                    for (idx in 0 until oddPayloads) {
                        listener?.onProgress(
                            String.format(AppConfig.application.getString(R.string.chunk_update_process),
                                (i + 1).toString(),
                                numberOfChunks.toString(),
                                (idx + 1).toString(),
                                oddPayloads.toString()), sent.toFloat() * 1 / componentSize)
                        val calculatedRemaining = (componentSize - sent).toInt()
                        val itemSize =
                            if (calculatedRemaining > CHUNK_ITEM_SIZE) CHUNK_ITEM_SIZE else calculatedRemaining
                        // Stops reading once the whole component is read.
                        if (itemSize == 0) break
                        val byteArray = ByteArray(itemSize)
                        withContext(Dispatchers.IO) {
                            // readFully fills the whole item, or throws when the file ends first.
                            raf.readFully(byteArray)
                            sent += itemSize
                        }
                        byteArrays.add(byteArray)
                    }
                    if (byteArrays.isNotEmpty()) {
                        //creating the chunk just if it has bytes set
                        val chunk = ChunkSummaryData(i, byteArrays)
                        // 等待上一个chunk发送完成
                        lastCompleted?.await()
                        // A failure inside this child cancels the enclosing coroutineScope and
                        // surfaces from it.
                        lastCompleted = async {
                            chunkData(chunk.payloads, chunk.chunkIndex)
                        }
                    }
                }
                // The completion command must wait until the last chunk is confirmed.
                lastCompleted?.await()
            }
            // 进度完成
            listener?.onProgress(AppConfig.application.getString(R.string.firmware_upload_completed), 1f)
            Log.e(this.TAG, "${Thread.currentThread().name} chunk complete")
            Log.e(this.TAG, "${Thread.currentThread().name} send firmware update complete command")
            // Sent only after every chunk has finished; its response is then checked for the
            // whole-component CRC.
            val completeResponseData = firmwareUpdateCompleteCommand()
            // 进度CRC校验
            listener?.onProgress(AppConfig.application.getString(R.string.firmawre_check_crc), 1f)
            completeResponseData.checkFirmwareCRC()
            Log.e(this.TAG, "${Thread.currentThread().name} update firmeare complete")
        }
    } catch (e: CancellationException) {
        // Cancellations, including timeouts, are rethrown without telling the charger to abort.
        Log.e(TAG, "${Thread.currentThread().name} error", e)
        throw e
    } catch (e: ChargerProtocolException) {
        Log.e(TAG, "${Thread.currentThread().name} error", e)
        throw e
    } catch (e: Exception) {
        // Any other failure, such as readFully hitting the end of the file, first sends an abort
        // command.
        Log.e(TAG, "${Thread.currentThread().name} error", e)
        // An error from the abort itself is only printed, so the original exception is the one
        // rethrown; cancellation during the abort still propagates.
        try {
            firmwareUpdateAbort()
        } catch (abortCancellation: CancellationException) {
            throw abortCancellation
        } catch (abortException: Exception) {
            abortException.printStackTrace()
        }
        throw e
    }
}

/**
 * 传送Chunk
 * @param payloads List<ByteArray>
 * @param chunkIndex Int 传送chunk index
 */
suspend fun ChargerDevice.chunkData(payloads: List<ByteArray>, chunkIndex: Int) {
    //        2.1.1 发送Chunk概要数据包
    val chunkSummary = FirmwareChunkSummaryImpl().also {
        it.chargerId = chargerId
        it.messageNumber = generateMessageNumber()
        it.timestamp = timestamp
        it.chunkIndex = chunkIndex
        // Sum of payload sizes, e.g. 3 × 128 + 56 = 440; reduce would throw on an empty list, but
        // the caller only passes non-empty lists.
        it.chunkSize = payloads.map { it.size }.reduce { acc, byteArray -> acc + byteArray }
        // CRC over the concatenated payloads, which lets the charger verify the whole chunk.
        it.chunkCRC = CRC16Utils.calculateCRC16(payloads)
    }
    val summaryResponse = withTimeout(10000L) {
        writePacketWaitResponse(chunkSummary).first {
            it is FirmwareUpdateResponsePacket
        } as FirmwareUpdateResponsePacket
    }
    summaryResponse.checkSummaryResponse()
    //        2.1.2 发送每个资料包
    if ("M5" == Build.DEVICE.toString()) {
        delay(M5_CHUNK_DELAY)
        Log.e(this.TAG, "M5手机")
    } else {
        delay(CHUNK_DELAY)
        Log.e(this.TAG, "其他手机")
    }
    val completableDeferreds = mutableListOf<CompletableDeferred<Boolean>>()
    for ((packetIndex, bytes) in payloads.withIndex()) {
        // Each payload is written without an acknowledgement packet; awaiting its deferred before
        // the pause keeps payloads strictly sequential.
        val completableDeferred = chunkDataItem(chunkIndex, packetIndex, bytes)
        completableDeferred.await()
        if ("M5" == Build.DEVICE.toString()) {
            delay(M5_CHUNK_ITEM_DELAY)
            Log.e(this.TAG, "M5手机")
        } else {
            delay(CHUNK_ITEM_DELAY)
            Log.e(this.TAG, "其他手机")
        }
        completableDeferreds.add(completableDeferred)
    }
    if ("M5" == Build.DEVICE.toString()) {
        delay(M5_CHUNK_DELAY)
        Log.e(this.TAG, "M5手机")
    } else {
        delay(CHUNK_DELAY)
        Log.e(this.TAG, "其他手机")
    }
    //        2.1.3 Chunk完成包
    val chunkCompleteResponseData = FirmwareChunkCompleteImpl().also {
        it.chargerId = chargerId
        it.messageNumber = generateMessageNumber()
        it.timestamp = timestamp
        it.chunkIndex = chunkIndex
    }
    // checks the mismatch array and resend only the missing ones
    val packet = withTimeout(20000L) {
        // Up to 20 s for the chunk verdict, which either lists missing payload indices or reports
        // the chunk CRC result.
        writePacketWaitResponse(chunkCompleteResponseData).first {
            it is FirmwareUpdateResponsePacket
        } as FirmwareUpdateResponsePacket
    }
    if (packet.isChunkInComplete()) {
        // Resend starts with retry count 0.
        resendChunkData(chunkIndex, packet.listOfChunkPayloadIndex!!, payloads, 0)
    } else {
        packet.checkChunkCRC()
    }
}

/**
 * 重新传送Chunk中发送失败的资料包
 * @param chunkIndex Int
 * @param failIndex IntArray 发送失败索引
 * @param payloads List<ByteArray>
 * @param failedCount Int 已重传次数
 */
@Throws(ChargerProtocolException.FirmwareResponseException::class)
suspend fun ChargerDevice.resendChunkData(chunkIndex: Int, failIndex: IntArray, payloads: List<ByteArray>, failedCount: Int) {
    // Pause before resending, so the charger has time after sending its verdict.
    if ("M5" == Build.DEVICE.toString()) {
        delay(M5_CHUNK_DELAY)
        Log.e(this.TAG, "M5手机")
    } else {
        delay(CHUNK_DELAY)
        Log.e(this.TAG, "其他手机")
    }
    val completableDeferreds = mutableListOf<CompletableDeferred<Boolean>>()
    // Indices refer to positions within this chunk's payloads, e.g. [2, 5] resends only the third
    // and sixth payloads under their original indices.
    for (i in failIndex) {
        val byteArray = payloads[i]
        val completableDeferred = chunkDataItem(chunkIndex, i, byteArray)
        completableDeferred.await()
        completableDeferreds.add(completableDeferred)
        if ("M5" == Build.DEVICE.toString()) {
            delay(M5_CHUNK_DELAY)
            Log.e(this.TAG, "M5手机")
        } else {
            delay(CHUNK_DELAY)
            Log.e(this.TAG, "其他手机")
        }
    }

    for (completableDeferred in completableDeferreds) {
        withTimeout(5000) {
            completableDeferred.await()
        }
    }

    if ("M5" == Build.DEVICE.toString()) {
        delay(M5_CHUNK_DELAY)
        Log.e(this.TAG, "M5手机")
    } else {
        delay(CHUNK_DELAY)
        Log.e(this.TAG, "其他手机")
    }
    //        2.1.3 Chunk完成包
    val chunkCompleteResponseData = FirmwareChunkCompleteImpl().also {
        it.chargerId = chargerId
        it.messageNumber = generateMessageNumber()
        it.timestamp = timestamp
        it.chunkIndex = chunkIndex
    }
    val receiptPacket = withTimeout(20000L) {
        writePacketWaitResponse(chunkCompleteResponseData).first {
            it is FirmwareUpdateResponsePacket
        } as FirmwareUpdateResponsePacket
    }
    // A valid CRC ends the resend cycle without further checks.
    if (!receiptPacket.isCheckCRCValid()) {
        if (receiptPacket.isChunkInComplete()) {
            val failCount = failedCount + 1
            // 重传次数达到上限时终止
            if (failCount >= 2) {
                throw ChargerProtocolException.FirmwareResponseException().apply {
                    responseCode = receiptPacket.response
                }
            }
            resendChunkData(chunkIndex, receiptPacket.listOfChunkPayloadIndex!!, payloads, failCount)
        } else {
            // A CRC failure without a missing-payload list is checked as a summary response
            // instead.
            receiptPacket.checkSummaryResponse()
        }
    }
}

/**
 * Builds one data packet with a new message number, placing the bytes at payloadIndex within
 * chunkIndex, and returns writeNoAckPacket's deferred so callers can pace the next send.
 */
suspend fun ChargerDevice.chunkDataItem(chunkIndex: Int, payloadIndex: Int, payload: ByteArray): CompletableDeferred<Boolean> {
    return writeNoAckPacket(FirmwarePacketChunkDataImpl().also {
        it.messageNumber = generateMessageNumber()
        it.chargerId = this.chargerId
        it.timestamp = timestamp
        it.payload = payload
        it.chunkIndex = chunkIndex
        it.payloadIndex = payloadIndex
    })
}
