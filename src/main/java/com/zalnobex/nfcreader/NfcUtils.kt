/*
 * Turns an Android Tag into a TagRecord for display. The record holds the capture time, the tag ID
 * as hex, a readable name for each entry in the tag's tech list, and label/value pairs read from
 * each tech class. No tech object is connected; only its getters are read. Detail pairs appear in
 * the order of the tech list, and techs without a branch add nothing.
 */
package com.zalnobex.nfcreader

import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.nfc.tech.NfcA
import android.nfc.tech.NfcB
import android.nfc.tech.NfcF
import android.nfc.tech.NfcV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NfcUtils {

    /**
     * Keys are the full class names reported by Tag.techList; a tech not listed here falls back to
     * its simple class name.
     */
    private val TECH_LABELS = mapOf(
        "android.nfc.tech.NfcA" to "NFC-A (ISO 14443-3A)",
        "android.nfc.tech.NfcB" to "NFC-B (ISO 14443-3B)",
        "android.nfc.tech.NfcF" to "NFC-F (JIS 6319-4 / FeliCa)",
        "android.nfc.tech.NfcV" to "NFC-V (ISO 15693)",
        "android.nfc.tech.IsoDep" to "ISO-DEP (ISO 14443-4)",
        "android.nfc.tech.MifareClassic" to "MIFARE Classic",
        "android.nfc.tech.MifareUltralight" to "MIFARE Ultralight",
        "android.nfc.tech.Ndef" to "NDEF",
        "android.nfc.tech.NdefFormatable" to "NDEF Formatable"
    )

    fun buildTagRecord(tag: Tag): TagRecord {
        // Only the time of day is kept, so records from different days can show the same stamp.
        val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        // A null ID gives the placeholder, and an empty ID becomes "-" through toHex.
        val uidHex = tag.id?.toHex() ?: "(bilinmiyor)"
        // For example, "android.nfc.tech.NfcA" maps to "NFC-A (ISO 14443-3A)", while an unlisted
        // "android.nfc.tech.NfcBarcode" becomes "NfcBarcode".
        val techNames = tag.techList.map { TECH_LABELS[it] ?: it.substringAfterLast('.') }
        // A list of pairs keeps insertion order and allows repeated labels; "MIFARE Tipi" can
        // appear twice if both MIFARE branches run.
        val details = mutableListOf<Pair<String, String>>()

        for (tech in tag.techList) {
            when (tech) {
                "android.nfc.tech.Ndef" -> {
                    val ndef = Ndef.get(tag)
                    if (ndef != null) {
                        // A null type is shown as "?".
                        details.add("NDEF Tag Tipi" to (ndef.type ?: "?"))
                        details.add("Maks. Boyut" to "${ndef.maxSize} bayt")
                        details.add("Yazilabilir" to if (ndef.isWritable) "Evet" else "Hayır")
                        // The count is added only when a message was cached at discovery; if it is
                        // null, this row is left out.
                        ndef.cachedNdefMessage?.let { msg ->
                            details.add("NDEF Kayıt Sayısı" to msg.records.size.toString())
                        }
                    }
                }
                "android.nfc.tech.NfcA" -> {
                    val nfcA = NfcA.get(tag)
                    if (nfcA != null) {
                        details.add("ATQA" to nfcA.atqa.toHex())
                        // The short is printed with at least two hex digits, so 8 becomes "0x08".
                        details.add("SAK" to "0x%02X".format(nfcA.sak))
                    }
                }
                "android.nfc.tech.NfcB" -> {
                    val nfcB = NfcB.get(tag)
                    if (nfcB != null) {
                        details.add("Application Data" to nfcB.applicationData.toHex())
                        details.add("Protocol Info" to nfcB.protocolInfo.toHex())
                    }
                }
                "android.nfc.tech.NfcF" -> {
                    val nfcF = NfcF.get(tag)
                    if (nfcF != null) {
                        details.add("Manufacturer" to nfcF.manufacturer.toHex())
                        details.add("System Code" to nfcF.systemCode.toHex())
                    }
                }
                "android.nfc.tech.NfcV" -> {
                    val nfcV = NfcV.get(tag)
                    if (nfcV != null) {
                        // Each byte is printed as two hex digits with a 0x prefix.
                        details.add("DSF ID" to "0x%02X".format(nfcV.dsfId))
                        details.add("Response Flags" to "0x%02X".format(nfcV.responseFlags))
                    }
                }
                "android.nfc.tech.MifareClassic" -> {
                    // Any exception from get becomes null, and the block is then skipped.
                    val mifareClassic = runCatching { MifareClassic.get(tag) }.getOrNull()
                    if (mifareClassic != null) {
                        details.add("MIFARE Tipi" to mifareTypeName(mifareClassic.type))
                        // size is a byte count, while sectorCount and blockCount are plain counts.
                        details.add("Kapasite" to "${mifareClassic.size} bayt")
                        details.add("Sektör Sayısı" to mifareClassic.sectorCount.toString())
                        details.add("Blok Sayısı" to mifareClassic.blockCount.toString())
                    }
                }
                "android.nfc.tech.MifareUltralight" -> {
                    val ultralight = runCatching { MifareUltralight.get(tag) }.getOrNull()
                    if (ultralight != null) {
                        details.add(
                            "MIFARE Tipi" to when (ultralight.type) {
                                MifareUltralight.TYPE_ULTRALIGHT_C -> "Ultralight C"
                                else -> "Ultralight"
                            }
                        )
                    }
                }
                "android.nfc.tech.IsoDep" -> {
                    val isoDep = IsoDep.get(tag)
                    if (isoDep != null) {
                        // Each value is added only when the getter returns non-null, so an ISO-DEP
                        // tag may contribute zero, one or two rows.
                        isoDep.historicalBytes?.let {
                            details.add("Historical Bytes" to it.toHex())
                        }
                        isoDep.hiLayerResponse?.let {
                            details.add("Hi-Layer Response" to it.toHex())
                        }
                    }
                }
            }
        }

        return TagRecord(
            timestamp = timestamp,
            uidHex = uidHex,
            technologies = techNames,
            details = details
        )
    }

    /**
     * Any code other than the three known constants maps to "Bilinmeyen".
     */
    private fun mifareTypeName(type: Int): String = when (type) {
        MifareClassic.TYPE_CLASSIC -> "Classic"
        MifareClassic.TYPE_PLUS -> "Plus"
        MifareClassic.TYPE_PRO -> "Pro"
        else -> "Bilinmeyen"
    }

    /**
     * Bytes are formatted unsigned and separated by spaces, so bytes 0x04 and 0xA1 give "04 A1";
     * an empty array gives "-" rather than an empty string.
     */
    private fun ByteArray.toHex(): String =
        if (isEmpty()) "-" else joinToString(" ") { "%02X".format(it) }
}
