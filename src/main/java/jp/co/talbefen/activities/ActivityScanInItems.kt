/*
 * An Android screen that loads the items of one scan-in document from the server and lets the user
 * write scanned label or rack codes into them, or print QR labels for them. A mode dropdown
 * decides what a scan does. selectedPositions holds the row indexes that a scan or print applies
 * to. onKeyMultiple takes the scanned text and updateItem posts it to update_item.php; on success,
 * onScanSuccess mirrors the change on the local rows and moves the selection. retrieveItems
 * reloads every row on each resume. The apply-all rack dialog arms isDialogScanning so that the
 * next scan goes to every row.
 */
package jp.co.talbefen.activities

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import jp.co.talbefen.R
import jp.co.talbefen.adapters.ScanInItemRecyclerViewAdapter
import jp.co.talbefen.dialogs.DialogGeneric
import jp.co.talbefen.dialogs.DialogScanRack
import jp.co.talbefen.enums.DialogType
import jp.co.talbefen.enums.ScanInMode
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.ScanIn
import jp.co.talbefen.profiles.ScanInItem
import jp.co.talbefen.profiles.User
import jp.co.talbefen.utilities.CenterLayoutManager
import jp.co.talbefen.views.MaterialDropdown
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ActivityScanInItems : BaseActivity() {
    /**
     * Handed to the recycler adapter in onCreate. Loading adds rows through the adapter, while
     * scans and prints read rows from this list by the indexes in selectedPositions.
     */
    private lateinit var dataset: ArrayList<ScanInItem>

    private lateinit var scanIn: ScanIn

    private lateinit var toolbar: MaterialToolbar
    private lateinit var scanningModeDropdown: MaterialAutoCompleteTextView
    private lateinit var printLayout: LinearLayout
    private lateinit var printerDropdown: MaterialDropdown
    private lateinit var selectAllButton: MaterialButton

    private lateinit var recyclerView: RecyclerView

    private lateinit var labelScanText: TextView
    private lateinit var rackScanText: TextView
    private lateinit var totalItemText: TextView

    private lateinit var recyclerViewAdapter: ScanInItemRecyclerViewAdapter

    private lateinit var scanningAdapter: ArrayAdapter<String>

    /**
     * Read by setSelectedItem, onScanSuccess and updateItem to decide how selection and scans
     * behave.
     */
    private var currentScanningMode = ScanInMode.SCAN_SINGLE
    /**
     * The mode to return to once the apply-all rack dialog closes, because that mode is a one-shot
     * action and not a lasting state.
     */
    private var prevScanMode = ScanInMode.SCAN_SINGLE

    /**
     * Set by the rack dialog's callback. While it is true, the next scan goes to updateItem(true)
     * for every row and the flag is then cleared.
     */
    private var isDialogScanning = false
    /**
     * False while retrieveItems is running. The print menu action is ignored until the load has
     * finished.
     */
    private var isDoneLoading = false

    /**
     * The last scanned text. updateItem sends it, and onScanSuccess reads it again when the
     * response arrives.
     */
    private lateinit var scannedCode: String

    /**
     * Counts shown in the label and rack text views. They are rebuilt from the server summary on
     * load and recounted from the rows after each successful update.
     */
    var ttlScannedLabel = 0
    var ttlScannedRack = 0
    /**
     * Row indexes, not item ids. It starts as [0] so that the first row is selected in the default
     * single mode. setSelectedItem keeps it sorted in the multi-select modes, so first() is the
     * lowest index.
     */
    var selectedPositions = arrayListOf(0)

    private lateinit var dialogScanRack: DialogScanRack

    /** Called when the activity is first created. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_in_items)

        // The ScanIn comes from the launching intent. The non-null cast throws if the extra is
        // missing.
        scanIn = intent.getSerializableExtra(getString(R.string.scan_in)) as ScanIn

        toolbar = findViewById(R.id.toolbar)
        scanningModeDropdown = findViewById(R.id.scanning_mode)
        printLayout = findViewById(R.id.print_layout)
        printerDropdown = findViewById(R.id.printer)
        selectAllButton = findViewById(R.id.select_all_button)

        recyclerView = findViewById(R.id.recycler_view)

        labelScanText = findViewById(R.id.lscan_text)
        rackScanText = findViewById(R.id.rscan_text)
        totalItemText = findViewById(R.id.ttl_text)

        toolbar.title = scanIn.documentNumber
        setSupportActionBar(toolbar)

        // The dropdown lists each mode's string in enum order. Passing false to setText shows item
        // 0 without running the autocomplete filter.
        val scanningModeArrayList = ScanInMode.entries.map { it.string }
        scanningAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, scanningModeArrayList)

        scanningModeDropdown.setAdapter(scanningAdapter)
        scanningModeDropdown.setText(scanningModeDropdown.adapter.getItem(0).toString(), false)

        // Printer names come from a local file, and the first one is preselected.
        val printerArrayList =
            handlerFiles.readFileList(getString(R.string.printer_file), String::class.java)

        printerDropdown.setDropdownList(printerArrayList)
        printerDropdown.setFirstItemSelected(true)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        dataset = arrayListOf()
        recyclerViewAdapter = ScanInItemRecyclerViewAdapter(dataset)
        recyclerView.layoutManager = CenterLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter
        // With no item animator, the frequent full-range change notifications redraw rows without
        // change animations.
        recyclerView.itemAnimator = null

        // The new mode is read back from the dropdown text, and the old mode is captured first so
        // that apply-all can restore it after its dialog.
        scanningModeDropdown.setOnItemClickListener { adapterView, listItem, position, id ->
            val previousScanningMode = currentScanningMode
            currentScanningMode = ScanInMode.getEnum(scanningModeDropdown.text.toString())

            when (currentScanningMode) {
                ScanInMode.SCAN_RACK_APPLY_ALL -> {
                    scanRackApplyAll(previousScanningMode)
                }

                else -> {
                    changeScanningMode()
                }
            }
        }

        // Selects every index from 0 to itemCount - 1 in any mode; for example, 3 rows give [0, 1,
        // 2].
        selectAllButton.setOnClickListener {
            selectedPositions.clear()

            for (i in 0 until recyclerViewAdapter.itemCount) {
                selectedPositions.add(i)
            }

            recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
        }

        // Both callbacks put the dropdown and currentScanningMode back to prevScanMode, so
        // apply-all never remains the active mode. Dismissing disarms the dialog scan, while the
        // confirm callback arms it so that onKeyMultiple routes the next scan to every row.
        dialogScanRack = DialogScanRack(
            ScanInMode.SCAN_RACK_APPLY_ALL.string,
            dismissCallback = {
                val prevScanModePosition = scanningAdapter.getPosition(prevScanMode.string)
                currentScanningMode = prevScanMode

                scanningModeDropdown.setText(
                    scanningModeDropdown.adapter.getItem(prevScanModePosition).toString(),
                    false
                )

                isDialogScanning = false
            },
            callback = {
                isDialogScanning = true

                val prevScanModePosition = scanningAdapter.getPosition(prevScanMode.string)
                currentScanningMode = prevScanMode

                scanningModeDropdown.setText(
                    scanningModeDropdown.adapter.getItem(prevScanModePosition).toString(),
                    false
                )
            }
        )

        // Initialised so that reading it before any scan does not throw.
        scannedCode = ""
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)

        val button = menu.findItem(R.id.action_button)

        // The shared toolbar menu button is restyled here as a white print icon.
        button.icon = ContextCompat.getDrawable(this, R.drawable.icon_print)
        button.icon!!.setTint(ContextCompat.getColor(this, R.color.white))
        button.title = getString(R.string.print_qr)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Clicks are ignored until a load has finished. The item is disabled until the user
        // answers the dialog, so repeated taps cannot stack dialogs.
        if (item.itemId == R.id.action_button && isDoneLoading) {
            item.isEnabled = false

            // Outside print mode, the user is first asked to switch. Confirming sets PRINT_QR,
            // updates the dropdown and calls changeScanningMode, which shows the printer row and
            // clears the selection.
            if (currentScanningMode != ScanInMode.PRINT_QR) {
                val title = getString(R.string.dialog_switch_mode_title)
                val message =
                    getString(R.string.dialog_switch_mode_message)
                val buttonText = getString(R.string.yes)
                val positiveAction = DialogInterface.OnClickListener { dialog, which ->
                    currentScanningMode = ScanInMode.PRINT_QR
                    val scanModePosition = scanningAdapter.getPosition(currentScanningMode.string)

                    scanningModeDropdown.setText(
                        scanningModeDropdown.adapter.getItem(scanModePosition).toString(),
                        false
                    )

                    changeScanningMode()
                    dialog.dismiss()
                    item.isEnabled = true
                }
                val negativeButtonText = getString(R.string.no)
                val negativeAction = DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    item.isEnabled = true
                }

                DialogGeneric(
                    title,
                    message,
                    buttonText,
                    positiveAction,
                    negativeButtonText,
                    negativeAction
                ).show(
                    fm,
                    "Dialog Generic"
                )
            } else {
                val title = getString(R.string.dialog_print_qr_title)
                val message =
                    getString(R.string.dialog_print_qr_message)
                val buttonText = getString(R.string.yes)
                val positiveAction = DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()

                    // Printing needs at least one selected row, so an empty selection only shows a
                    // toast.
                    if (selectedPositions.isEmpty()) {
                        handlerAlert.setLongToast(getString(R.string.selected_positions_empty_message))
                        item.isEnabled = true
                    } else {
                        // The callback re-enables the item only on a YES print status. The next
                        // line re-enables it right away as well, without waiting for the request.
                        printQRCodes {
                            item.isEnabled = true
                        }

                        item.isEnabled = true
                    }
                }
                val negativeButtonText = getString(R.string.no)
                val negativeAction = DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    item.isEnabled = true
                }

                DialogGeneric(
                    title,
                    message,
                    buttonText,
                    positiveAction,
                    negativeButtonText,
                    negativeAction
                ).show(
                    fm,
                    "Dialog Generic"
                )
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the first start too, so every return to this screen refetches all rows and totals.
     */
    override fun onResume() {
        super.onResume()
        retrieveItems()
    }

    /**
     * The request carries the user id, session token and document number. The IO coroutine only
     * stores the result pair, and the UI work runs in invokeOnCompletion on the main thread.
     * Because result starts as RESULT_ERROR and content as "", a coroutine that is cancelled or
     * throws still reaches the handler and is shown as an error.
     */
    private fun retrieveItems() {
        isDoneLoading = false
        recyclerViewAdapter.clearList()
        loading(true, getString(R.string.retrieve_items_loading_message))

        val user =
            handlerFiles.readFile(getString(R.string.user_file), User::class.java)

        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("invoice_no", scanIn.documentNumber)

        var result = HandlerApi.RESULT_ERROR
        var content = ""

        lifecycleScope.launch(Dispatchers.IO) {
            val response = handlerApi.httpPost("list_wip_invoice_item.php", postData)

            result = response.first
            content = response.second
        }.invokeOnCompletion {
            runOnUiThread {
                when (result) {
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        val summaryObject = contentJSON.getJSONObject("summary")
                        val ttlLabelStr = summaryObject.getString("total_item_with_label")

                        // An empty summary value keeps the previous count; "5" sets it to 5. A
                        // non-numeric value makes toInt throw.
                        if (ttlLabelStr != "") ttlScannedLabel = ttlLabelStr.toInt()

                        labelScanText.text = ttlScannedLabel.toString()

                        val ttlRackStr = summaryObject.getString("total_item_with_rack")

                        if (ttlRackStr != "") ttlScannedRack = ttlRackStr.toInt()

                        rackScanText.text = ttlScannedRack.toString()

                        val ttlString = summaryObject.getString("total_item")

                        // The total is shown exactly as the server sends it, without parsing.
                        totalItemText.text = ttlString

                        val itemJSONArray = contentJSON.getJSONArray("item_list")

                        // Rows are rebuilt in the server's order. Each field uses getString, which
                        // throws if a key is missing from any item.
                        recyclerViewAdapter.clearList()
                        for (i in 0 until itemJSONArray.length()) {
                            val itemJSON = itemJSONArray.getJSONObject(i)

                            val scanInItem = ScanInItem()

                            scanInItem.id = itemJSON.getString("id")
                            scanInItem.tpnCode = itemJSON.getString("tpn_cd")
                            scanInItem.tpn = itemJSON.getString("tpn")
                            scanInItem.keyNo = itemJSON.getString("key_no")
                            scanInItem.lotNo = itemJSON.getString("lot_no")
                            scanInItem.expiry = itemJSON.getString("expiry")
                            scanInItem.locked = itemJSON.getString("locked")
                            scanInItem.lockedBy = itemJSON.getString("locked_by")
                            scanInItem.status = itemJSON.getString("status")
                            scanInItem.quantity = itemJSON.getString("quantity")
                            scanInItem.labelCode = itemJSON.getString("label_code")
                            scanInItem.rackCode = itemJSON.getString("rack_code")
                            scanInItem.defaultRack = itemJSON.getString("default_rack")
                            scanInItem.floorId = itemJSON.getString("floor_id")

                            recyclerViewAdapter.addItem(scanInItem)
                        }

                        // The single modes start on the first row with an empty lockedBy. If every
                        // row is locked, the selection is emptied and scans are refused. The other
                        // modes keep their old indexes, which now refer to the reloaded rows; those
                        // past the last row are dropped below.
                        if (currentScanningMode == ScanInMode.SCAN_SINGLE || currentScanningMode == ScanInMode.SCAN_RACK_APPLY_SINGLE) {
                            val index = dataset.indexOfFirst { it.lockedBy == "" }

                            if (index >= 0) setSelectedItem(index) else selectedPositions.clear()

                            recyclerViewAdapter.notifyItemRangeChanged(
                                0,
                                recyclerViewAdapter.itemCount
                            )
                        }
                    }

                    // For these results, content is shown directly as the toast text.
                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> {
                        handlerAlert.setToast(content)
                    }

                    // An expired session shows the server's message and then logs out.
                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)

                        val sessionStatusJSON = contentJSON.getJSONObject("session_status")

                        val msg = sessionStatusJSON.getString("message")

                        handlerAlert.setToast(msg)

                        logout(true)
                    }
                }

                // A shorter or failed load leaves no selected index past its rows.
                selectedPositions.removeAll { it >= recyclerViewAdapter.itemCount }

                // Shows the empty-document state whenever no rows were loaded, including after a
                // failed request.
                setNoItem(
                    recyclerViewAdapter.itemCount == 0,
                    getString(R.string.no_document)
                )

                loading(false)
                // Set last, so the print action stays disabled until the UI reflects the new rows.
                isDoneLoading = true
            }
        }
    }

    /**
     * Remembers the mode that was active before apply-all was picked, so the dialog callbacks can
     * restore it.
     */
    private fun scanRackApplyAll(previousScanningMode: ScanInMode) {
        prevScanMode = previousScanningMode

        dialogScanRack.show(fm, "Dialog Scan Rack")
    }

    /**
     * The printer row is hidden unless the new mode is PRINT_QR. The single modes reset the
     * selection to [0], while multi-select and print start empty; the list then scrolls to the
     * first selected row, if there is one.
     */
    private fun changeScanningMode() {
        printLayout.visibility = View.GONE

        when (currentScanningMode) {
            ScanInMode.SCAN_SINGLE, ScanInMode.SCAN_RACK_APPLY_SINGLE -> {
                selectedPositions.clear()
                selectedPositions.add(0)

                recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
            }

            ScanInMode.SCAN_RACK_APPLY_MULTIPLE -> {
                selectedPositions.clear()

                recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
            }

            ScanInMode.PRINT_QR -> {
                printLayout.visibility = View.VISIBLE

                selectedPositions.clear()

                recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
            }

            else -> {}
        }

        if (selectedPositions.isNotEmpty()) {
            recyclerView.smoothScrollToPosition(selectedPositions.first())
        }
    }

    /**
     * Single modes replace the selection and redraw only the old and new rows. Tapping the row
     * that is already selected does nothing.
     */
    fun setSelectedItem(position: Int) {
        when (currentScanningMode) {
            ScanInMode.SCAN_SINGLE, ScanInMode.SCAN_RACK_APPLY_SINGLE -> {
                if (!selectedPositions.contains(position)) {
                    val prevPos = selectedPositions.firstOrNull()

                    selectedPositions.clear()
                    selectedPositions.add(position)

                    if (prevPos != null) recyclerViewAdapter.notifyItemChanged(prevPos)
                    recyclerViewAdapter.notifyItemChanged(position)
                }
            }

            // Multi-select and print toggle the index. Adding sorts the list; for example, [1, 4]
            // plus 2 gives [1, 2, 4]. The Int overload of remove on this list removes the value,
            // not the index.
            ScanInMode.SCAN_RACK_APPLY_MULTIPLE, ScanInMode.PRINT_QR -> {
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position)

                    recyclerViewAdapter.notifyItemChanged(position)
                } else {
                    selectedPositions.add(position)
                    selectedPositions.sort()

                    recyclerViewAdapter.notifyItemRangeChanged(0, recyclerViewAdapter.itemCount)
                }
            }

            else -> {}
        }
    }

    /**
     * The scanner delivers a whole code as one multiple-key event whose characters hold the text.
     * A scan armed by the rack dialog takes precedence and needs no selection, and the flag is
     * cleared after that one scan, whatever the server answers. Other scans need at least one
     * selected row.
     */
    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            scannedCode = ""

            Log.d("Scan", "Activity $event")

            if (!event.characters.isNullOrEmpty()) {
                scannedCode = event.characters

                if (scannedCode.isNotEmpty()) {
                    Log.d("Scan", "Scanned Code: $scannedCode")

                    if (isDialogScanning) {
                        updateItem(true)
                        isDialogScanning = false
                    } else {
                        if (selectedPositions.isEmpty()) {
                            DialogGeneric(
                                "Status",
                                getString(R.string.selected_positions_empty_message),
                                "OK",
                                dialogType = DialogType.FAIL
                            ).show(
                                fm,
                                "Dialog Generic"
                            )
                        } else {
                            updateItem()
                        }
                    }
                }
            }
        }

        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    /**
     * Called only after the server reports YES, so that local rows match what was saved. The
     * single modes need a non-empty selection, because first() throws on an empty list.
     */
    private fun onScanSuccess(scanInMode: ScanInMode) {
        when (scanInMode) {
            // Only rows with an empty lockedBy take the rack locally, and the selection is then
            // cleared.
            ScanInMode.SCAN_RACK_APPLY_ALL -> {
                for (item in dataset) {
                    if (item.lockedBy == "") item.rackCode =
                        scannedCode
                }

                selectedPositions.clear()
            }

            // The label goes to the first selected row, and the selection moves down one row. For
            // example, with 3 rows, [1] becomes [2], while [2] stays [2] on the last row.
            ScanInMode.SCAN_SINGLE -> {
                val position = selectedPositions.first()
                val item = dataset[position]

                item.labelCode = scannedCode

                if (position < recyclerViewAdapter.itemCount - 1) {
                    selectedPositions.clear()
                    selectedPositions.add(position + 1)
                }

            }

            ScanInMode.SCAN_RACK_APPLY_SINGLE -> {
                val position = selectedPositions.first()
                val item = dataset[position]

                item.rackCode = scannedCode

                if (position < recyclerViewAdapter.itemCount - 1) {
                    selectedPositions.clear()
                    selectedPositions.add(position + 1)
                }
            }

            // Every selected row takes the rack, and the selection is then cleared for the next
            // batch.
            ScanInMode.SCAN_RACK_APPLY_MULTIPLE -> {
                for (position in selectedPositions) {
                    val item = dataset[position]

                    item.rackCode = scannedCode
                }

                selectedPositions.clear()
            }

            else -> {}
        }
    }

    /**
     * The loading text is pluralised by the selection size. A dialog scan always sends
     * update_rack. Otherwise, only SCAN_SINGLE sends update_label and every other mode sends
     * update_rack.
     */
    private fun updateItem(isApplyAll: Boolean = false) {
        loading(
            true,
            resources.getQuantityString(
                R.plurals.updating_items_loading_message,
                selectedPositions.size
            )
        )

        val user =
            handlerFiles.readFile(getString(R.string.user_file), User::class.java)

        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))

        if (isApplyAll) postData.put("action", "update_rack")
        else postData.put(
            "action",
            if (currentScanningMode == ScanInMode.SCAN_SINGLE) "update_label" else "update_rack"
        )

        postData.put("action_value", scannedCode)

        val idJSONArray = JSONArray()

        // A dialog scan sends the id of every loaded row. Otherwise, only the ids at the selected
        // indexes are sent.
        if (isApplyAll) {
            for (item in dataset) {
                idJSONArray.put(item.id)
            }
        } else {
            for (position in selectedPositions) {
                val item = dataset[position]

                idJSONArray.put(item.id)
            }
        }

        postData.put("ids", idJSONArray)

        var result = HandlerApi.RESULT_ERROR
        var content = ""

        lifecycleScope.launch(Dispatchers.IO) {
            val response = handlerApi.httpPost("update_item.php", postData)

            result = response.first
            content = response.second
        }.invokeOnCompletion {
            runOnUiThread {
                when (result) {
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)

                        val updateResultJSON = contentJSON.getJSONObject("update_result")

                        val updateStatus = updateResultJSON.getString("status")
                        val updateMessage = updateResultJSON.getString("message")

                        // The mode is decided when the response arrives, so the local update
                        // follows currentScanningMode at that moment.
                        if (updateStatus == "YES") {
                            val scanInMode =
                                if (isApplyAll) ScanInMode.SCAN_RACK_APPLY_ALL else currentScanningMode

                            onScanSuccess(scanInMode)

                            recyclerViewAdapter.notifyItemRangeChanged(
                                0,
                                recyclerViewAdapter.itemCount
                            )

                            if (selectedPositions.isNotEmpty()) {
                                recyclerView.smoothScrollToPosition(selectedPositions.first())
                            }

                            // The counts are recomputed from all rows, and a row counts when its
                            // code is non-empty; for example, 4 rows with 3 labels give 3.
                            ttlScannedLabel = 0
                            ttlScannedRack = 0

                            for (item in dataset) {
                                if (item.labelCode != "") ttlScannedLabel++
                                if (item.rackCode != "") ttlScannedRack++
                            }

                            labelScanText.text = ttlScannedLabel.toString()
                            rackScanText.text = ttlScannedRack.toString()
                        } else {
                            // A non-YES status shows the server's message and leaves local rows
                            // and selection unchanged.
                            DialogGeneric(
                                "Status",
                                updateMessage,
                                "OK",
                                dialogType = DialogType.FAIL
                            ).show(
                                fm,
                                "Dialog Generic"
                            )
                        }
                    }

                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> {
                        handlerAlert.setToast(content)
                    }

                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)

                        val sessionStatusJSON = contentJSON.getJSONObject("session_status")

                        val msg = sessionStatusJSON.getString("message")

                        handlerAlert.setToast(msg)

                        logout(true)
                    }
                }

                // Runs after every outcome, so the loading state always ends.
                loading(false)
            }
        }
    }

    /**
     * Sends the chosen printer's text and the ids of the selected rows. The callback runs only
     * when the print status is YES.
     */
    private fun printQRCodes(callback: () -> Unit) {
        loading(true, getString(R.string.print_qr_codes_loading_message))

        val user =
            handlerFiles.readFile(getString(R.string.user_file), User::class.java)

        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("printer", printerDropdown.text)

        val idJSONArray = JSONArray()

        for (position in selectedPositions) {
            val item = dataset[position]

            idJSONArray.put(item.id)
        }

        postData.put("ids", idJSONArray)

        var result = HandlerApi.RESULT_ERROR
        var content = ""

        lifecycleScope.launch(Dispatchers.IO) {
            val response = handlerApi.httpPost("print_item.php", postData)

            result = response.first
            content = response.second
        }.invokeOnCompletion {
            runOnUiThread {
                when (result) {
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)

                        val printResultJSON = contentJSON.getJSONObject("print_result")

                        val printStatus = printResultJSON.getString("status")
                        val printMessage = printResultJSON.getString("message")

                        // The dialog shows the server message, using the success style only for a
                        // YES status.
                        DialogGeneric(
                            "Print Status", printMessage, "OK",
                            dialogType = if (printStatus == "YES") DialogType.SUCCESS else DialogType.FAIL
                        ).show(
                            fm, "Dialog Generic"
                        )

                        if (printStatus == "YES") callback()
                    }

                    HandlerApi.RESULT_NO_NETWORK, HandlerApi.RESULT_ERROR -> {
                        handlerAlert.setToast(content)
                    }

                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)

                        val sessionStatusJSON = contentJSON.getJSONObject("session_status")

                        val msg = sessionStatusJSON.getString("message")

                        handlerAlert.setToast(msg)

                        logout(true)
                    }
                }

                // Runs after every outcome, so the loading state always ends.
                loading(false)
            }
        }
    }
}
