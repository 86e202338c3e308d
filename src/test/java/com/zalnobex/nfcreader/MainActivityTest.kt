/*
 * Drives MainActivity through Robolectric and checks what it shows and how it uses NfcAdapter. The
 * tests cover the status line for each NFC state, foreground dispatch set on resume and cleared on
 * pause, which new intents add a card, launch by a tag intent, and card order and content. Each
 * test sets the NFC shadow before opening the activity, and status is expected to be read again on
 * every resume. Cards are read only after idling the main looper, so the list has laid them out as
 * child views.
 */
package com.zalnobex.nfcreader

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.*
import android.nfc.tech.TagTechnology
import android.os.*
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single NFC-A tag with id 04 A1, SAK 0x08 and ATQA 44 00, for tests that need just any
     * readable tag.
     */
    private val tag = mockTag(hex("04A1"), nfcA(0x08, "4400"))

    /**
     * Declares the NFC feature before fetching the default adapter, then returns its shadow so a
     * test can flip the enabled flag and inspect what the activity registered.
     */
    private fun nfc(enabled: Boolean): ShadowNfcAdapter {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        return shadowOf(NfcAdapter.getDefaultAdapter(app)).apply { setEnabled(enabled) }
    }

    /**
     * setup runs create, start and resume, so the returned activity has already shown its status
     * and registered dispatch. A given intent becomes the launch intent.
     */
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun tagIntent(tag: Tag, action: String = NfcAdapter.ACTION_TAG_DISCOVERED) =
        Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag)

    private fun text(root: View, id: Int) = root.requireViewById<TextView>(id).text.toString()

    private fun assertStatus(status: Int, activity: MainActivity) =
        assertEquals(app.getString(status), text(activity.window.decorView, R.id.text_status))

    private fun MainActivity.cards(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        return requireViewById(R.id.recycler_tags)
    }

    @Test
    fun statusTellsNfcOffReadyOrNoHardware() {
        nfc(enabled = false)
        assertStatus(R.string.status_nfc_disabled, open().get())
        nfc(enabled = true)
        assertStatus(R.string.status_ready, open().get())
        // Every open() makes a new activity, so each status comes from its own launch. With
        // hardware marked absent, the empty-state text must still be shown beside the no-hardware
        // status.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        val activity = open().get()
        assertStatus(R.string.status_no_nfc_hardware, activity)
        assertTrue(activity.requireViewById<View>(R.id.text_empty_state).isShown)
    }

    @Test
    fun foregroundDispatchWhileResumedAndStateRecheckedOnReturn() {
        val nfc = nfc(enabled = true)
        val controller = open()
        assertSame(controller.get(), nfc.enabledActivity)
        // The dispatch PendingIntent must reopen this activity single-top, so tags arrive through
        // onNewIntent and no new instance is created. It must also be mutable so the system can
        // add the tag extra.
        val pending = shadowOf(nfc.intent)
        assertEquals(MainActivity::class.java.name, pending.savedIntent.component!!.className)
        assertNotEquals(0, pending.savedIntent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP)
        assertNotEquals(0, pending.flags and PendingIntent.FLAG_MUTABLE)
        // Null filters and tech lists ask for every tag, whatever its technologies.
        assertNull(nfc.filters ?: nfc.techLists)

        controller.pause()
        assertSame(controller.get(), nfc.disabledActivity)
        // NFC is switched off while paused, so the disabled status can only come from a fresh
        // check on resume. Switching it back on must then show ready after another pause and
        // resume.
        nfc.setEnabled(false)
        assertStatus(R.string.status_nfc_disabled, controller.resume().get())
        nfc.setEnabled(true)
        assertStatus(R.string.status_ready, controller.pause().resume().get())
    }

    @Test
    fun tagReadWhileOpenGoesOnTopAndOtherIntentsChangeNothing() {
        nfc(enabled = true)
        val controller = open()
        // A tag action with no tag extra, and a tag under an unrelated action, must both leave the
        // list empty and the status at ready.
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        controller.newIntent(tagIntent(tag, Intent.ACTION_VIEW))
        assertEquals(0, controller.get().cards().adapter!!.itemCount)
        assertStatus(R.string.status_ready, controller.get())

        // ACTION_TECH_DISCOVERED must add a card just as ACTION_TAG_DISCOVERED does.
        controller.newIntent(tagIntent(tag, NfcAdapter.ACTION_TECH_DISCOVERED))
        assertEquals(1, controller.get().cards().adapter!!.itemCount)
        assertFalse(controller.get().requireViewById<View>(R.id.text_empty_state).isShown)
        assertStatus(R.string.status_tag_read, controller.get())
    }

    @Test
    fun heldTagStartsTheAppAndShowsItsCard() {
        nfc(enabled = true)
        // setPackage limits resolution to this app, so single() proves that exactly one of its
        // activities takes a tag intent through the manifest.
        val intent = tagIntent(tag).setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(MainActivity::class.java.name, resolved.single().activityInfo.name)

        // The tag arrives only as the launch intent, so the card must come from reading that
        // intent at start, with no onNewIntent.
        val activity = open(intent).get()
        assertEquals("UID: 04 A1", text(activity.cards().getChildAt(0), R.id.text_uid))
        assertStatus(R.string.status_tag_read, activity)
    }

    @Test
    fun cardsShowNewestFirstAndHideEmptyDetails() {
        val controller = open()
        val formatable = TagTechnology.NDEF_FORMATABLE to Bundle()
        // The first tag has NFC-A and NDEF Formatable. The second has only NDEF Formatable with
        // empty extras, so its card has no detail rows and its details view must be hidden.
        controller.newIntent(tagIntent(mockTag(hex("04A1"), nfcA(0x08, "4400"), formatable)))
        controller.newIntent(tagIntent(mockTag(hex("0102"), formatable)))

        val cards = controller.get().cards()
        // The later tag must be child 0, because cards are shown newest first.
        val (newest, older) = cards.getChildAt(0) to cards.getChildAt(1)
        assertEquals("UID: 01 02", text(newest, R.id.text_uid))
        assertFalse(newest.requireViewById<View>(R.id.text_details).isShown)
        // Only the shape of the time is checked, two digits in three colon-separated groups, since
        // its value depends on the clock.
        assertTrue(Regex("\\d\\d:\\d\\d:\\d\\d").matches(text(older, R.id.text_time)))
        assertEquals("UID: 04 A1", text(older, R.id.text_uid))
        assertEquals("NFC-A (ISO 14443-3A), NDEF Formatable", text(older, R.id.text_tech))
        // Details are expected as label: value lines joined by newlines, in the order the NfcA
        // rows were decoded.
        assertEquals("ATQA: 44 00\nSAK: 0x08", text(older, R.id.text_details))
        assertTrue(older.requireViewById<View>(R.id.text_details).isShown)
    }
}
