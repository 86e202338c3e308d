/*
 * Starts MainActivity under Robolectric with NFC hardware absent, off or on, as the nfc system
 * property says, and defaults to on. It then delivers one tag intent for each entry of the tags
 * property and prints the status, the empty-state text and the shown lines of every card. Nothing
 * is asserted, because the printed screen is the result.
 */
package com.zalnobex.nfcreader

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/** The app's start, with Robolectric as the phone and its NFC hardware: see the README. */
@RunWith(RobolectricTestRunner::class)
class LaunchExample {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        when (val nfc = System.getProperty("nfc", "on")) {
            "none" -> ShadowNfcAdapter.setNfcHardwareExists(false)
            "off", "on" -> {
                shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
                shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfc == "on")
            }
            else -> throw IllegalArgumentException("-Dnfc takes none, off or on, not $nfc")
        }

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        for (spec in System.getProperty("tags", "").split(' ').filter { it.isNotBlank() }) {
            // An entry is uid:sak:atqa in hex, so 04A1:08:4400 gives id 04 A1, SAK 0x08 and ATQA
            // bytes 44 00. An entry with fewer than three parts fails here, and extra parts are
            // ignored.
            val (uid, sak, atqa) = spec.split(':')
            val tag = mockTag(hex(uid), nfcA(sak.toInt(16), atqa))
            controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        }
        // Idling the main looper runs the pending layout, so the RecyclerView has child cards to
        // read below.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = controller.get().window.decorView
        // Yields null for a view that isn't shown, so a hidden empty-state prints as (hidden) and
        // hidden card fields drop out of the card.
        fun shown(root: View, id: Int) = root.requireViewById<TextView>(id).run { if (isShown) text else null }
        println("Status: ${shown(screen, R.id.text_status)}")
        println("Empty-state text: ${shown(screen, R.id.text_empty_state) ?: "(hidden)"}")
        val cards = screen.requireViewById<RecyclerView>(R.id.recycler_tags)
        for (i in 0 until cards.childCount) {
            println("--- card ${i + 1}")
            listOf(R.id.text_time, R.id.text_uid, R.id.text_tech, R.id.text_details)
                .mapNotNull { shown(cards.getChildAt(i), it) }.forEach(::println)
        }
    }
}
