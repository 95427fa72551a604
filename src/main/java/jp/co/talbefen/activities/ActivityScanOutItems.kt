/*
 * Shows the items of one rack within one delivery document and lets the user confirm them by
 * scanning. The document and rack arrive as serialized intent extras in onCreate, and every
 * onResume reloads the rack's items from list_delivery_request_rack_item.php into the adapter. A
 * scanner's multi-character key event sets scannedCode and posts it to scan_found.php; when the
 * server answers YES and the user taps OK in the result dialog, the list is loaded again. Each
 * request follows one pattern: build a JSON body with user id and session token, post it on the IO
 * dispatcher, then handle success, error or expired session on the UI thread, where an expired
 * session shows the server message and logs out.
 */
package jp.co.talbefen.activities

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import jp.co.talbefen.R
import jp.co.talbefen.adapters.ScanOutItemRecyclerViewAdapter
import jp.co.talbefen.dialogs.DialogGeneric
import jp.co.talbefen.enums.DialogType
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.ScanOut
import jp.co.talbefen.profiles.ScanOutItem
import jp.co.talbefen.profiles.ScanOutRack
import jp.co.talbefen.profiles.User
import jp.co.talbefen.utilities.CenterLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ActivityScanOutItems : BaseActivity() {
    /**
     * Both are required extras: the casts in onCreate throw if either is missing or of another
     * type, and every request reads documentNumber and code from them.
     */
    private lateinit var scanOut: ScanOut
    private lateinit var scanOutRack: ScanOutRack

    private lateinit var toolbar: MaterialToolbar
    private lateinit var rackCodeText: TextView
    private lateinit var mdisCodeText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var totalItemText: TextView
    private lateinit var totalItemFoundText: TextView

    private lateinit var recyclerViewAdapter: ScanOutItemRecyclerViewAdapter
    /**
     * Backing list handed to the adapter in onCreate; markItem looks up a row in it by
     * currentPosition, so its order must match the rows on screen.
     */
    private lateinit var dataset: ArrayList<ScanOutItem>

    /**
     * Last parsed total_item_found; it keeps the value from the previous load when the server
     * sends an empty string.
     */
    var ttlFound = 0
    var selectedPositions = ArrayList<Int>()
    /**
     * Row index kept as text; when it is not empty it must parse as an Int, since retrieveItems
     * scrolls to it and markItem indexes dataset with it.
     */
    var currentPosition = ""
    private var isDoneLoading = false
    /**
     * Code from the latest scanner event, sent by scanItem as scan_code; onCreate sets it to empty
     * so it is initialized before any key event arrives.
     */
    private lateinit var scannedCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_out_items)

        scanOut = intent.getSerializableExtra(getString(R.string.scan_out)) as ScanOut
        scanOutRack = intent.getSerializableExtra(getString(R.string.scan_out_rack)) as ScanOutRack

        toolbar = findViewById(R.id.toolbar)
        rackCodeText = findViewById(R.id.rack_code)
        mdisCodeText = findViewById(R.id.mdis_code)
        recyclerView = findViewById(R.id.recycler_view)
        totalItemText = findViewById(R.id.ttl_text)
        totalItemFoundText = findViewById(R.id.item_found_text)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        rackCodeText.text = getString(R.string.header_rack_code, scanOutRack.code)
        mdisCodeText.text = getString(R.string.header_mdis_no, scanOut.documentNumber)

        dataset = ArrayList()
        recyclerViewAdapter = ScanOutItemRecyclerViewAdapter(dataset)
        recyclerView.layoutManager = CenterLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter
        // With no item animator, the clear-and-refill done on each reload redraws rows without
        // change animations.
        recyclerView.itemAnimator = null

        scannedCode = ""
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again each time the activity returns to the foreground, not only on
        // first creation.
        retrieveItems()
    }

    private fun retrieveItems() {
        isDoneLoading = false
        // Emptied before the request so stale rows are not shown while loading.
        recyclerViewAdapter.clearList()

        loading(true, getString(R.string.retrieve_items_loading_message))

        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("mdis_no", scanOut.documentNumber)
        postData.put("rack_code", scanOutRack.code)

        // These defaults stay in place if the coroutine fails or is cancelled before assigning
        // them, so the completion handler then shows an error toast with empty text.
        var result = HandlerApi.RESULT_ERROR
        var content = ""
        // result and content are written on the IO thread and read only in the completion handler,
        // which runs after the coroutine has finished.
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("list_delivery_request_rack_item.php", postData)
            result = res.first
            content = res.second
        }.invokeOnCompletion {
            // invokeOnCompletion may run on whichever thread finished the job, so all view updates
            // are posted to the UI thread.
            runOnUiThread {
                when (result) {
                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> handlerAlert.setToast(content)
                    // An expired session carries its text under session_status.message; the toast
                    // is shown before logout(true) ends the session.
                    HandlerApi.RESULT_EXPIRED -> {
                        val msg =
                            JSONObject(content).getJSONObject("session_status")
                                .getString("message")
                        handlerAlert.setToast(msg)
                        logout(true)
                    }
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)

                        val summaryObject = contentJSON.getJSONObject("summary")
                        val ttlFoundStr = summaryObject.getString("total_item_found")
                        // Example: "7" sets ttlFound to 7, while "" leaves the previous load's
                        // value; a non-numeric string throws NumberFormatException.
                        if (ttlFoundStr != "") {
                            ttlFound = Integer.parseInt(ttlFoundStr)
                        }
                        totalItemFoundText.text = ttlFound.toString()
                        // Unlike the found count, total_item is shown as the raw string without
                        // parsing.
                        totalItemText.text = summaryObject.getString("total_item")

                        val itemJSONArray = contentJSON.getJSONArray("item_list")
                        // Cleared again here, so a reload that overlapped this one adds no second copy.
                        recyclerViewAdapter.clearList()
                        // Every field is read with getString, so each key must be present in every
                        // item object or JSONException is thrown.
                        for (i in 0 until itemJSONArray.length()) {
                            val itemJSON = itemJSONArray.getJSONObject(i)

                            val scanOutItem = ScanOutItem()
                            scanOutItem.id = itemJSON.getString("id")
                            scanOutItem.tpnCode = itemJSON.getString("tpn_cd")
                            scanOutItem.tpn = itemJSON.getString("tpn")
                            scanOutItem.keyNo = itemJSON.getString("key_no")
                            scanOutItem.lotNo = itemJSON.getString("lot_no")
                            scanOutItem.expiry = itemJSON.getString("expiry")
                            scanOutItem.locked = itemJSON.getString("locked")
                            scanOutItem.lockedBy = itemJSON.getString("locked_by")
                            scanOutItem.status = itemJSON.getString("status")
                            scanOutItem.quantity = itemJSON.getString("quantity")
                            scanOutItem.unit = itemJSON.getString("unit")
                            scanOutItem.labelCode = itemJSON.getString("label_code")
                            scanOutItem.rackCode = itemJSON.getString("rack_code")
                            scanOutItem.found = itemJSON.getString("found")
                            scanOutItem.foundDatetime = itemJSON.getString("found_datetime")
                            scanOutItem.foundBy = itemJSON.getString("found_by_user")
                            scanOutItem.floorId = itemJSON.getString("floor_id")
                            recyclerViewAdapter.addItem(scanOutItem)
                        }
                    }
                }

                // Runs after the error and expired branches as well as success, so the loading
                // overlay is cleared and an empty list shows the no-document message.
                setNoItem(
                    recyclerViewAdapter.itemCount == 0,
                    getString(R.string.no_document)
                )
                loading(false)
                isDoneLoading = true

                // Scrolls back to the saved row once the new rows are in place.
                if(currentPosition.isNotEmpty()) {
                    recyclerView.smoothScrollToPosition(currentPosition.toInt())
                }
            }
        }
    }

    // Scanner input arrives as a single multi-character key event.
    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            // Reset first so an earlier scan never carries over into this event.
            scannedCode = ""
            Log.d("Scan", "Activity $event")
            if(!event.characters.isNullOrEmpty()) {
                scannedCode = event.characters
                if (scannedCode.isNotEmpty()) {
                    Log.d("Scan", "Scanned Code: $scannedCode")
                    // The list is reloaded only when scanItem reports true, which happens after
                    // the user closes a success dialog.
                    scanItem {
                        if(it) {
                            retrieveItems()
                        }
                    }
                }
            }
        }
        // The event is still passed to the superclass, and its return value is what this method
        // reports.
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    /**
     * Sends mark_found for the single row at currentPosition and calls callback only when
     * update_result.status is YES. currentPosition must hold a decimal index inside dataset before
     * this is called, or parseInt or the list lookup throws before any request is made.
     */
    private fun markItem(callback: () -> Unit) {
        loading(true, getString(R.string.marking_item_loading_message))

        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("action", "mark_found")
        postData.put("mdis_no", scanOut.documentNumber)
        val idJSONArray = JSONArray()
        // ids is a JSON array holding one id; for example, currentPosition "3" sends the id of
        // dataset[3].
        idJSONArray.put(dataset[Integer.parseInt(currentPosition)].id)
        postData.put("ids", idJSONArray)

        var result = HandlerApi.RESULT_ERROR
        var content = ""
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("mark_found.php", postData)
            result = res.first
            content = res.second
        }.invokeOnCompletion {
            runOnUiThread {
                when(result) {
                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> handlerAlert.setToast(content)
                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)
                        val sessionObject = contentJSON.getJSONObject("session_status")
                        val msg = sessionObject.getString("message")
                        handlerAlert.setToast(msg)
                        logout(true)
                    }
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        val updateResultJSON = contentJSON.getJSONObject("update_result")
                        val status = updateResultJSON.getString("status")
                        val message = updateResultJSON.getString("message")
                        // Any status other than exactly YES, including lowercase yes, shows the
                        // failure style.
                        val dialogType = if(status == "YES") DialogType.SUCCESS else DialogType.FAIL
                        DialogGeneric("Status", message, "OK", dialogType = dialogType)
                            .show(fm, "Dialog Generic")

                        // callback runs right after the dialog is shown, without waiting for the
                        // user to dismiss it.
                        if(status == "YES") callback()
                    }
                }
                loading(false)
            }
        }
    }

    /**
     * Asks scan_found.php whether scannedCode matches an item of this document and rack, and
     * reports the outcome through callback once the user taps OK in the result dialog; the error
     * and expired-session branches never call callback.
     */
    private fun scanItem(callback: (isSuccess: Boolean) -> Unit) {
        loading(true, getString(R.string.marking_item_loading_message))

        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("action", "scan_check")
        postData.put("mdis_no", scanOut.documentNumber)
        postData.put("rack_code", scanOutRack.code)
        postData.put("scan_code", scannedCode)

        var result = HandlerApi.RESULT_ERROR
        var content = ""
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("scan_found.php", postData)
            result = res.first
            content = res.second
        }.invokeOnCompletion {
            runOnUiThread {
                when(result) {
                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> handlerAlert.setToast(content)
                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)
                        val sessionObject = contentJSON.getJSONObject("session_status")
                        val msg = sessionObject.getString("message")
                        handlerAlert.setToast(msg)
                        logout(true)
                    }
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        val scanResultJSON = contentJSON.getJSONObject("scan_result")
                        val status = scanResultJSON.getString("status")
                        val message = scanResultJSON.getString("message")

                        val matchedId = scanResultJSON.getString("matched_id")
                        val tpnCode = scanResultJSON.getString("tpn_cd")
                        val tpn = scanResultJSON.getString("tpn")
                        val expiry = scanResultJSON.getString("expiry")
                        val lot = scanResultJSON.getString("lot_no")

                        // The dialog text is the message followed by each non-empty detail as its
                        // own paragraph; for example, message "Matched" with matched_id "15" and
                        // every other field empty gives "Matched", a newline, a blank line, the
                        // item_id line, and a final newline.
                        val sb = StringBuilder()
                        sb.append(message)
                        sb.append('\n')
                        if (matchedId.isNotEmpty()) {
                            sb.append('\n')
                            sb.append(getString(R.string.item_id, matchedId))
                            sb.append('\n')
                        }
                        if (tpnCode.isNotEmpty()) {
                            sb.append('\n')
                            sb.append(getString(R.string.tpn_code, tpnCode))
                            sb.append('\n')
                        }
                        if (tpn.isNotEmpty()) {
                            sb.append('\n')
                            sb.append(getString(R.string.tpn, tpn))
                            sb.append('\n')
                        }
                        if (expiry.isNotEmpty()) {
                            sb.append('\n')
                            sb.append(getString(R.string.expiry, expiry))
                            sb.append('\n')
                        }
                        if (lot.isNotEmpty()) {
                            sb.append('\n')
                            sb.append(getString(R.string.lot, lot))
                            sb.append('\n')
                        }
                        val s = sb.toString()

                        // Tapping OK is the only path that reaches callback, so the reload after a
                        // scan waits for the user to acknowledge the result.
                        val callbackDialog = DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            callback(status == "YES")
                        }
                        val dialogType = if(status == "YES") DialogType.SUCCESS else DialogType.FAIL

                        DialogGeneric("Status", s, "OK",
                            callbackDialog, dialogType = dialogType)
                            .show(fm, "Dialog Generic")

                    }
                }
                // The overlay is hidden as soon as the dialog is shown, not when the dialog is
                // closed.
                loading(false)
            }
        }
    }
}
