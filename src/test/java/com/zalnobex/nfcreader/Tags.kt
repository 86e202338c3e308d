/*
 * Builds Tag objects from an id and pairs of technology and extras, with helpers for hex bytes and
 * NFC-A extras.
 */
package com.zalnobex.nfcreader

import android.nfc.Tag
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology
import android.os.Bundle

/** A tag as the NFC service hands it on: its id and, per technology, the extras its class reads. */
fun mockTag(id: ByteArray?, vararg techs: Pair<Int, Bundle>): Tag =
    Tag.createMockTag(id, techs.map { it.first }.toIntArray(), techs.map { it.second }.toTypedArray(), 0)

/**
 * Reads two hex digits per byte, so "04A1" gives 04 A1. An odd-length string leaves a final byte
 * made from one digit.
 */
fun hex(text: String): ByteArray = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

fun nfcA(sak: Int, atqa: String): Pair<Int, Bundle> = TagTechnology.NFC_A to Bundle().apply {
    putShort(NfcA.EXTRA_SAK, sak.toShort())
    putByteArray(NfcA.EXTRA_ATQA, hex(atqa))
}
