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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * The app's start: Robolectric stands in for the phone and does the host's part. It sets NFC as
 * -Dnfc says (none, off or on), starts MainActivity as the launcher does, hands it each tag of
 * -Dtags (UID:SAK:ATQA in hex, as NFC-A tags) as foreground dispatch does, and prints the screen:
 *
 *     mvn test -Dtest=LaunchExample -Dnfc=on -Dtags="04A1B2C3:08:4400 0102030405060708:20:0344"
 */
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
            val (uid, sak, atqa) = spec.split(':')
            val tag = mockTag(hex(uid), nfcA(sak.toInt(16), atqa))
            controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
        }
        shadowOf(Looper.getMainLooper()).idle()

        val activity = controller.get()
        fun text(root: View, id: Int): TextView = root.requireViewById(id)
        println("Status: ${text(activity.window.decorView, R.id.text_status).text}")
        val empty = text(activity.window.decorView, R.id.text_empty_state)
        println("Empty-state text: ${if (empty.visibility == View.VISIBLE) empty.text else "(hidden)"}")
        val recycler = activity.requireViewById<RecyclerView>(R.id.recycler_tags)
        for (i in 0 until recycler.childCount) {
            val card = recycler.getChildAt(i)
            println("--- card ${i + 1}")
            for (id in listOf(R.id.text_time, R.id.text_uid, R.id.text_tech, R.id.text_details)) {
                if (text(card, id).visibility == View.VISIBLE) println(text(card, id).text)
            }
        }
    }
}
