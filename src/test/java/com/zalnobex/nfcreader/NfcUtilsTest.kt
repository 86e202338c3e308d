/*
 * Checks NfcUtils.buildTagRecord on tags built by mockTag: the spaced hex UID, the technology
 * names, and the detail rows decoded for each technology, all in the tag's own technology order.
 * The tags carry only the extras that each android.nfc.tech class reads, so every row traces back
 * to a bundle value set here. The tests also pin which values add no row, how an empty or null id
 * is shown, and that a throwing get for one technology doesn't stop the others.
 */
package com.zalnobex.nfcreader

import android.nfc.*
import android.nfc.tech.*
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NfcUtilsTest.RealIsoDep::class])
class NfcUtilsTest {

    /** Runs IsoDep's own constructor, which ShadowIsoDep skips. */
    @Implements(IsoDep::class)
    class RealIsoDep : ShadowIsoDep() {
        /**
         * Robolectric injects the IsoDep under construction here, so the real constructor
         * initialises that same object.
         */
        @RealObject
        private lateinit var isoDep: IsoDep

        @Implementation
        override fun __constructor__(tag: Tag) {
            // Calls IsoDep(Tag) on the injected object, so getHistoricalBytes and
            // getHiLayerResponse return the extras from the test's tag.
            Shadow.invokeConstructor(IsoDep::class.java, isoDep, ClassParameter.from(Tag::class.java, tag))
        }
    }

    /**
     * Hex-decodes each value into a byte-array extra, so an empty string gives a present but empty
     * array, not a missing key.
     */
    private fun bytes(vararg extras: Pair<String, String>) =
        Bundle().apply { extras.forEach { (key, value) -> putByteArray(key, hex(value)) } }

    /**
     * Type 2 and a maximum of 137 bytes are fixed. The card state chooses between writable and
     * read-only, and a null message is expected to add no record-count row.
     */
    private fun ndef(cardState: Int, message: NdefMessage?) = TagTechnology.NDEF to Bundle().apply {
        putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
        putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137)
        putInt(Ndef.EXTRA_NDEF_CARDSTATE, cardState)
        putParcelable(Ndef.EXTRA_NDEF_MSG, message)
    }

    /**
     * The extras are empty because MifareClassic takes its type from the NfcA SAK of the same tag,
     * so every use also has an nfcA entry.
     */
    private val mifareClassic = TagTechnology.MIFARE_CLASSIC to Bundle()
    private val ultralightC = TagTechnology.MIFARE_ULTRALIGHT to Bundle().apply {
        putBoolean(MifareUltralight.EXTRA_IS_UL_C, true)
    }

    /**
     * Every tag built here has id 04, so only the technology extras vary between calls.
     */
    private fun details(vararg techs: Pair<Int, Bundle>) = NfcUtils.buildTagRecord(mockTag(hex("04"), *techs)).details

    @Test
    fun decodesEveryTechnologyInTheTagsOrder() {
        // All nine technologies sit in one tag, so technologies and details can be checked against
        // the tag's own order rather than a fixed one.
        val record = NfcUtils.buildTagRecord(
            mockTag(
                hex("04A1B2"),
                ndef(Ndef.NDEF_MODE_READ_WRITE, NdefMessage(NdefRecord.createTextRecord("tr", "merhaba"))),
                nfcA(0x08, "0400"),
                mifareClassic,
                TagTechnology.NFC_B to bytes(NfcB.EXTRA_APPDATA to "A1B2", NfcB.EXTRA_PROTINFO to "C3"),
                TagTechnology.NFC_F to bytes(NfcF.EXTRA_PMM to "0102", NfcF.EXTRA_SC to "88B4"),
                TagTechnology.NFC_V to Bundle().apply {
                    putByte(NfcV.EXTRA_DSFID, 0x0A)
                    putByte(NfcV.EXTRA_RESP_FLAGS, 0xF0.toByte())
                },
                TagTechnology.ISO_DEP to bytes(IsoDep.EXTRA_HIST_BYTES to "8071", IsoDep.EXTRA_HI_LAYER_RESP to "0A"),
                ultralightC,
                TagTechnology.NFC_BARCODE to Bundle()
            )
        )
        assertEquals("04 A1 B2", record.uidHex)
        assertEquals(
            listOf(
                "NDEF", "NFC-A (ISO 14443-3A)", "MIFARE Classic", "NFC-B (ISO 14443-3B)", "NFC-F (JIS 6319-4 / FeliCa)",
                "NFC-V (ISO 15693)", "ISO-DEP (ISO 14443-4)", "MIFARE Ultralight", "NfcBarcode"
            ),
            record.technologies
        )
        // Traced: READ_WRITE gives the writable row, and one text record gives a count of 1. SAK
        // 0x08 is expected as Classic with 16 sectors, 64 blocks and 1024 bytes. Single NfcV bytes
        // print as 0x hex, and byte arrays print as spaced hex pairs. The ultralightC extras show
        // plain Ultralight beside SAK 0x08, and NfcBarcode adds no row.
        assertEquals(
            listOf(
                "NDEF Tag Tipi" to Ndef.NFC_FORUM_TYPE_2, "Maks. Boyut" to "137 bayt", "Yazilabilir" to "Evet",
                "NDEF Kayıt Sayısı" to "1", "ATQA" to "04 00", "SAK" to "0x08", "MIFARE Tipi" to "Classic",
                "Kapasite" to "1024 bayt", "Sektör Sayısı" to "16", "Blok Sayısı" to "64",
                "Application Data" to "A1 B2", "Protocol Info" to "C3", "Manufacturer" to "01 02",
                "System Code" to "88 B4", "DSF ID" to "0x0A", "Response Flags" to "0xF0",
                "Historical Bytes" to "80 71", "Hi-Layer Response" to "0A", "MIFARE Tipi" to "Ultralight"
            ),
            record.details
        )
    }

    @Test
    fun absentValuesAddNoRowsAndAnEmptyIdShowsADash() {
        // Read-only with no message gives the not-writable row and no count row. The IsoDep entry
        // has no historical bytes, so it adds no row for them, but its empty hi-layer response
        // prints as a dash.
        val readOnlyNdef = ndef(Ndef.NDEF_MODE_READ_ONLY, null)
        val isoDep = TagTechnology.ISO_DEP to bytes(IsoDep.EXTRA_HI_LAYER_RESP to "")
        assertEquals(
            listOf(
                "NDEF Tag Tipi" to Ndef.NFC_FORUM_TYPE_2, "Maks. Boyut" to "137 bayt", "Yazilabilir" to "Hayır",
                "Hi-Layer Response" to "-"
            ),
            details(readOnlyNdef, isoDep)
        )
        // A zero-length id shows as a dash, while a null id gets the text checked at the end of
        // the next test.
        assertEquals("-", NfcUtils.buildTagRecord(mockTag(ByteArray(0))).uidHex)
    }

    @Test
    fun mifareTypesAndFailingGetsAndANullId() {
        // Index 2 is the first row after ATQA and SAK, which is where the MIFARE type row from
        // Classic lands.
        assertEquals("MIFARE Tipi" to "Plus", details(nfcA(0x10, "4400"), mifareClassic)[2])
        assertEquals("MIFARE Tipi" to "Pro", details(nfcA(0x98, "4400"), mifareClassic)[2])
        // MifareClassic.get throws for a SAK of 0x00, and the Ultralight C after it is read all the same.
        assertEquals(
            listOf("ATQA" to "44 00", "SAK" to "0x00", "MIFARE Tipi" to "Ultralight C"),
            details(nfcA(0x00, "4400"), mifareClassic, ultralightC)
        )
        // Without an id, MifareUltralight.get throws, and the record is built all the same.
        val noId = NfcUtils.buildTagRecord(mockTag(null, nfcA(0x00, "4400"), ultralightC))
        assertEquals("(bilinmiyor)" to listOf("ATQA" to "44 00", "SAK" to "0x00"), noId.uidHex to noId.details)
    }
}
