/*
 * Runs a stock count: a rack code is set by a scan made after the rack dialog arms it, each later
 * scan adds a label code to a list, and Submit posts the rack and its labels to the server.
 * Scanner text arrives through onKeyMultiple, where the flags isDialogScanning and isRescan decide
 * whether a scan fills the rack field, replaces an existing row, or is appended. Submitting
 * validates first, posts on an IO coroutine, then handles the reply on the UI thread and clears
 * the screen only when the server reports success.
 */
package jp.co.talbefen.activities

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import jp.co.talbefen.R
import jp.co.talbefen.adapters.StockCountItemRecyclerViewAdapter
import jp.co.talbefen.dialogs.DialogGeneric
import jp.co.talbefen.dialogs.DialogRescan
import jp.co.talbefen.dialogs.DialogScanRack
import jp.co.talbefen.enums.DialogType
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.User
import jp.co.talbefen.utilities.CenterLayoutManager
import jp.co.talbefen.views.MaterialEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ActivityStockCount : BaseActivity() {
    /**
     * Set true by the second DialogScanRack callback, so the next scan fills the rack field
     * instead of the list; that scan then sets it back to false.
     */
    private var isDialogScanning = false
    private lateinit var toolbar: MaterialToolbar
    /**
     * The same list instance is given to the adapter; rescan writes into it by index and
     * submitStockCount reads every entry from it.
     */
    private lateinit var dataset: ArrayList<String>
    private lateinit var recyclerView: RecyclerView
    private lateinit var dialogScanRack: DialogScanRack
    private lateinit var scannedCode: String
    internal lateinit var currentRackCodeText: MaterialEditText
    internal lateinit var recyclerViewAdapter: StockCountItemRecyclerViewAdapter

    /**
     * Set by rescan and used by the next accepted scan, which replaces row rescanPosition and then
     * resets both fields.
     */
    private var isRescan = false
    private var rescanPosition = 0

    private lateinit var submitButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count)

        toolbar = findViewById(R.id.toolbar)
        currentRackCodeText = findViewById(R.id.current_rack_code)
        recyclerView = findViewById(R.id.recycler_view)
        submitButton = findViewById(R.id.submit_button)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        dataset = ArrayList()
        recyclerViewAdapter = StockCountItemRecyclerViewAdapter(dataset)
        recyclerView.layoutManager = CenterLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter

        // The first callback only clears focus and disarms rack scanning; the second dismisses the
        // dialog and arms it.
        dialogScanRack = DialogScanRack("Scan Rack", {
            currentRackCodeText.clearFocus()
            isDialogScanning = false
        }, {
            dialogScanRack.dismiss()
            currentRackCodeText.clearFocus()
            isDialogScanning = true
        })
        currentRackCodeText.addOnClickListener {
            // Scan Rack Dialog
            dialogScanRack.show(fm, "Dialog Scan Rack")
        }
        submitButton.setOnClickListener {
            if (validateInput()) {
                // The callback runs only when the server reports status YES, so a failed upload
                // keeps the rack code and scanned labels for another try.
                submitStockCount {
                    currentRackCodeText.setText("")
                    currentRackCodeText.clearFocus()
                    recyclerViewAdapter.clearList()
                    setNoItem(true, getString(R.string.no_item))
                }
            }
        }

        scannedCode = ""
        setNoItem(true, getString(R.string.no_item))
    }

    /**
     * Both checks always run, and both set the error on the rack field. If the rack is empty and
     * the list is empty, the list message is written last and is the one shown.
     */
    private fun validateInput(): Boolean {
        var hasInput = true

        if (currentRackCodeText.text.isEmpty()) {
            hasInput = false
            val message = getString(R.string.rack_code_empty_message)
            currentRackCodeText.error = message
        }

        if (recyclerViewAdapter.itemCount == 0) {
            hasInput = false
            val message = getString(R.string.selected_positions_empty_message)
            currentRackCodeText.error = message
        }

        return hasInput
    }

    /**
     * Scanner input arrives as one multi-character event whose characters hold the whole code. The
     * order matters: the rack field is filled first, so the empty-rack check below already sees a
     * rack code scanned while the dialog is armed.
     */
    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            scannedCode = ""
            Log.d("Scan", "Activity ${event}")
            val characters = event.characters
            if (!characters.isNullOrEmpty()) {
                scannedCode = characters

                if (scannedCode.isNotEmpty()) {
                    Log.d("Scan", "Scanned Code: " + scannedCode)

                    // A scan while the rack dialog is open sets the rack code
                    if (isDialogScanning) {
                        currentRackCodeText.error = ""
                        currentRackCodeText.setText(scannedCode)
                    }

                    // With no rack code, the scan is rejected, and any pending rescan stays armed
                    // for the next scan.
                    if (currentRackCodeText.text.isEmpty()) {
                        val dialogGeneric = DialogGeneric("Status",
                            getString(R.string.rack_code_empty_message), "OK", dialogType = DialogType.FAIL)
                        currentRackCodeText.error = getString(R.string.rack_code_empty_message)

                        dialogGeneric.show(fm, "Dialog Generic")
                    } else if (isRescan) {
                        // rescanPosition must be a valid index into dataset, or this assignment
                        // throws.
                        dataset[rescanPosition] = scannedCode
                        recyclerViewAdapter.notifyItemChanged(rescanPosition)
                        isRescan = false
                        rescanPosition = 0
                    } else {
                        currentRackCodeText.error = ""
                        // A scan that only set the rack code just disarms dialog scanning and is
                        // not added as a label.
                        if (isDialogScanning) {
                            isDialogScanning = false
                        } else {
                            onScanSuccess()
                        }
                    }
                }
            }
        }

        // Every event is also passed to the base class, whether or not it was handled above.
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    private fun onScanSuccess() {
        setNoItem(false)
        recyclerViewAdapter.addItem(scannedCode)
        // The new item is already added, so itemCount - 1 is its index; for example, the third
        // scan scrolls to position 2.
        recyclerView.smoothScrollToPosition(recyclerViewAdapter.itemCount - 1)
    }

    /**
     * Public so other classes can request a rescan of a row. It only arms the state, and the
     * replacement happens in onKeyMultiple on the next scan.
     */
    fun rescan(position: Int) {
        rescanPosition = position
        isRescan = true
        val dialogRescan = DialogRescan()
        dialogRescan.show(fm, "Dialog Rescan")
    }

    private fun submitStockCount(callback: (() -> Unit)) {
        loading(true, getString(R.string.stock_count_loading_message))

        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)

        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("rack_code", currentRackCodeText.text)
        val labelJSONArray = JSONArray()
        for (code in dataset) {
            labelJSONArray.put(code)
        }
        postData.put("label_codes", labelJSONArray)
        // These defaults stay if the coroutine fails before assigning them. In that case the
        // completion handler takes the error branch and shows a toast with empty content.
        var result = HandlerApi.RESULT_ERROR
        var content = ""
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("stock_count.php", postData)

            result = res.first
            content = res.second
        }.invokeOnCompletion {
            // invokeOnCompletion may run off the main thread, so dialogs, toasts and loading
            // changes are moved to the UI thread.
            runOnUiThread {
                when (result) {
                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> {
                        handlerAlert.setToast(content)
                    }
                    // Handle expired session token
                    HandlerApi.RESULT_EXPIRED -> {
                        // An expired reply is expected to carry session_status.message. The user
                        // is then logged out.
                        val contentJSON = JSONObject(content)
                        val message = contentJSON.getJSONObject("session_status").getString("message")
                        handlerAlert.setToast(message)
                        logout(true)
                    }
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        val resultJSON = contentJSON.getJSONObject("upload_result")
                        val status = resultJSON.getString("status")
                        val message = resultJSON.getString("message")

                        // Only the exact string YES counts as success; any other status shows a
                        // failure dialog.
                        val dialogStatus = if (status == "YES") DialogType.SUCCESS else DialogType.FAIL
                        val dialogGeneric = DialogGeneric("Status", message, "OK", dialogType = dialogStatus)
                        dialogGeneric.show(fm, "Dialog Generic")

                        if (status == "YES") callback.invoke()
                    }
                }
                // Runs after every branch, so the loading indicator is hidden whatever the result.
                loading(false)
            }
        }
    }
}
