/*
 * Lists NFC tags scanned while this screen is in front, newest first. onCreate connects the list
 * to a TagAdapter, sets a status from whether NFC hardware exists and is on, and handles the
 * intent that launched the activity. onResume turns on foreground dispatch and onPause turns it
 * off, so tags seen while the screen is showing arrive through onNewIntent. handleNfcIntent turns
 * each tag into a TagRecord through NfcUtils.buildTagRecord and adds it to the top of the list.
 */
package com.zalnobex.nfcreader

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnobex.nfcreader.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Lives as long as this activity instance, so a recreated activity starts with an empty list.
     */
    private val adapter = TagAdapter()
    /**
     * Stays null when the device has no NFC hardware; onResume then returns early and onPause's
     * call is skipped.
     */
    private var nfcAdapter: NfcAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerTags.layoutManager = LinearLayoutManager(this)
        binding.recyclerTags.adapter = adapter

        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        when {
            nfcAdapter == null -> setStatus(getString(R.string.status_no_nfc_hardware))
            nfcAdapter?.isEnabled == false -> setStatus(getString(R.string.status_nfc_disabled))
            else -> setStatus(getString(R.string.status_ready))
        }

        // Covers a launch that was itself caused by a tag; a normal launcher intent is dropped by
        // the action check.
        handleNfcIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        val nfc = nfcAdapter ?: return
        if (!nfc.isEnabled) {
            setStatus(getString(R.string.status_nfc_disabled))
            return
        }

        // The tag-read status stays: onResume also runs after a tag.
        if (binding.textStatus.text.toString() != getString(R.string.status_tag_read)) {
            setStatus(getString(R.string.status_ready))
        }

        // Geri dönüldüğünde uygulamanın ön planda NFC etiketi yakalamasını sağlar.
        val intent = Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags)

        // Null filters and tech lists mean every discovered tag is routed here while the activity
        // is resumed.
        @Suppress("DEPRECATION")
        nfc.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the enable call in onResume, since dispatch may only stay active while the
        // activity is in the foreground.
        @Suppress("DEPRECATION")
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see the tag intent, not the
        // launch intent.
        setIntent(intent)
        handleNfcIntent(intent)
    }

    private fun handleNfcIntent(intent: Intent) {
        val action = intent.action
        // Only the three discovery actions carry EXTRA_TAG; any other action returns without
        // touching the list.
        if (action != NfcAdapter.ACTION_TAG_DISCOVERED &&
            action != NfcAdapter.ACTION_TECH_DISCOVERED &&
            action != NfcAdapter.ACTION_NDEF_DISCOVERED
        ) {
            return
        }

        // From API 33 the typed overload is used; older versions use the untyped, deprecated one.
        val tag: Tag? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
        }
        if (tag == null) return

        val record = NfcUtils.buildTagRecord(tag)
        adapter.addTag(record)
        // The new record sits at position 0, so scrolling there keeps it in view.
        binding.recyclerTags.scrollToPosition(0)
        // Hidden once the first tag arrives; nothing in this class shows it again.
        binding.textEmptyState.visibility = View.GONE
        setStatus(getString(R.string.status_tag_read))
    }

    private fun setStatus(text: String) {
        binding.textStatus.text = text
    }
}
