/*
 * Records an item moving from one rack to another by filling three fields from scans and posting
 * them to the server. Tapping a field opens a shared dialog, and confirming it arms a scan mode;
 * the next multi-character key event then writes its characters into the armed field. Every key
 * event resets the mode to NONE, so each field needs its own tap and confirmation before a scan
 * lands in it. Submit checks that all three fields are filled, then posts them with the stored
 * user id and session token on the IO dispatcher. The reply is handled on the UI thread, and the
 * fields are cleared only when the server reports status "YES".
 */
package jp.co.talbefen.activities

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import jp.co.talbefen.R
import jp.co.talbefen.dialogs.DialogGeneric
import jp.co.talbefen.dialogs.DialogMoveItem
import jp.co.talbefen.enums.DialogType
import jp.co.talbefen.enums.MoveItemMode
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.User
import jp.co.talbefen.views.MaterialEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ActivityMoveItem : BaseActivity() {
    private lateinit var toolbar: MaterialToolbar
    lateinit var itemLabelText: MaterialEditText
    lateinit var originRack: MaterialEditText
    lateinit var destinationRack: MaterialEditText
    private lateinit var submitButton: MaterialButton

    /**
     * One dialog instance serves all three fields; each click reassigns title, message and both
     * callbacks before showing, so the field tapped last owns the callbacks.
     */
    private lateinit var dialogMoveItem: DialogMoveItem
    /**
     * Decides which field the next scan fills; only the dialog callbacks set a field mode, and
     * onCreate and every key event put it back to NONE.
     */
    lateinit var currentMode: MoveItemMode
    private lateinit var scannedCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_item)

        toolbar = findViewById(R.id.toolbar)
        itemLabelText = findViewById(R.id.item_label)
        originRack = findViewById(R.id.origin_rack)
        destinationRack = findViewById(R.id.destination_rack)
        submitButton = findViewById(R.id.submit_button)

        setSupportActionBar(toolbar)
        dialogMoveItem = DialogMoveItem()

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Confirming the dialog arms LABEL mode, while dismissing only clears focus and leaves the
        // mode as it was.
        itemLabelText.addOnClickListener {
            dialogMoveItem.title = getString(R.string.item_label)
            dialogMoveItem.message = getString(R.string.scan_item_label_message)
            dialogMoveItem.callback = {
                currentMode = MoveItemMode.LABEL
                itemLabelText.clearFocus()
            }
            dialogMoveItem.dismissCallback = {
                itemLabelText.clearFocus()
            }
            dialogMoveItem.show(fm, "Dialog Move Item")
        }
        originRack.addOnClickListener {
            dialogMoveItem.title = getString(R.string.origin_rack)
            dialogMoveItem.message = getString(R.string.scan_origin_rack_message)
            dialogMoveItem.callback = {
                currentMode = MoveItemMode.ORIGIN
                originRack.clearFocus()
            }
            dialogMoveItem.dismissCallback = {
                originRack.clearFocus()
            }
            dialogMoveItem.show(fm, "Dialog Move Item")
        }
        destinationRack.addOnClickListener {
            dialogMoveItem.title = getString(R.string.destination_rack)
            dialogMoveItem.message = getString(R.string.scan_destination_rack_message)
            dialogMoveItem.callback = {
                currentMode = MoveItemMode.DESTINATION
                destinationRack.clearFocus()
            }
            dialogMoveItem.dismissCallback = {
                destinationRack.clearFocus()
            }
            dialogMoveItem.show(fm, "Dialog Move Item")
        }

        submitButton.setOnClickListener {
            // validateInput flags every empty field, not just the first, before anything is sent.
            if(validateInput()) {
                // This callback runs only on a "YES" status, emptying the form for the next move.
                submitMovement {
                    itemLabelText.setText("")
                    originRack.setText("")
                    destinationRack.setText("")

                    itemLabelText.clearFocus()
                    originRack.clearFocus()
                    destinationRack.clearFocus()
                }
            }
        }

        // The activity starts unarmed, so a scan before any dialog confirmation shows the failure
        // dialog instead of filling a field.
        currentMode = MoveItemMode.NONE
        scannedCode = ""
    }

    /**
     * Example: the mode is ORIGIN and the event carries "R-12", so originRack shows "R-12" and the
     * mode drops to NONE; an event with null or empty characters changes no field but still
     * disarms the mode.
     */
    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        if(event != null) {
            scannedCode = ""
            Log.d("Scan", "Activity $event")
            if(!event.characters.isNullOrEmpty()) {
                this.scannedCode = event.characters
                if(scannedCode.isNotEmpty()) {
                    Log.d("Scan", "Scanned Code: $scannedCode")
                    when(currentMode) {
                        MoveItemMode.NONE -> {
                            val message = getString(R.string.scan_field_message)
                            DialogGeneric("Status", message, "OK", null, null, null, DialogType.FAIL)
                                .show(fm, "Dialog Generic")
                        }
                        MoveItemMode.LABEL -> {
                            itemLabelText.setText(scannedCode)
                        }
                        MoveItemMode.ORIGIN -> {
                            originRack.setText(scannedCode)
                        }
                        MoveItemMode.DESTINATION -> {
                            destinationRack.setText(scannedCode)
                        }
                    }
                }
            }
        }
        // The reset runs whatever the event held, so arming is one-shot and a second scan needs
        // another tap.
        currentMode = MoveItemMode.NONE
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    /**
     * The checks don't short-circuit, so each empty field gets its own error; for example, with
     * only the destination empty, one error is set and false is returned.
     */
    private fun validateInput(): Boolean {
        var inputValid = true
        if(itemLabelText.text.isEmpty()) {
            inputValid = false
            itemLabelText.setError(getString(R.string.scan_item_label_message))
        }

        if(originRack.text.isEmpty()) {
            inputValid = false
            originRack.setError(getString(R.string.scan_origin_rack_message))
        }

        if(destinationRack.text.isEmpty()) {
            inputValid = false
            destinationRack.setError(getString(R.string.scan_destination_rack_message))
        }
        return inputValid
    }

    private fun submitMovement(callback: () -> Unit) {
        val message = getString(R.string.move_item_loading_message)
        // The loading indicator stays up until the completion handler calls loading(false) after
        // the when block.
        loading(true, message)
        // The user id comes from a stored file and the session token from preferences, and both go
        // into every request.
        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject().apply {
            put("user_id", user.id)
            put("session_token", getFromPreference(getString(R.string.session_token)))
            put("action", "move")
            put("scan_code", itemLabelText.text)
            put("rack_from", originRack.text)
            put("rack_to", destinationRack.text)
        }
        // These defaults mean that a job ending without assigning them takes the error branch with
        // empty content.
        var result = HandlerApi.RESULT_ERROR
        var content = ""
        val job = lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("move_item.php", postData)
            result = res.first
            content = res.second
        }

        // The completion handler can run on the IO thread that finished the job, so dialogs,
        // toasts and view changes are posted back with runOnUiThread.
        job.invokeOnCompletion {
            runOnUiThread {
                when(result) {
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        val moveResultJSON = contentJSON.getJSONObject("move_result")
                        val statusValue = moveResultJSON.getString("status")
                        val messageValue = moveResultJSON.getString("message")
                        // Only the exact string "YES" counts as success; any other status shows a
                        // FAIL dialog and keeps the fields as typed.
                        val statusType = if(statusValue == "YES") DialogType.SUCCESS else DialogType.FAIL
                        DialogGeneric("Status", messageValue, "OK", null, null, null, statusType)
                            .show(fm, "Dialog Generic")
                        if(statusValue == "YES") callback()
                    }
                    // For error and no-network results, the response content itself is used as the
                    // toast text.
                    HandlerApi.RESULT_ERROR, HandlerApi.RESULT_NO_NETWORK -> {
                        handlerAlert.setToast(content)
                    }
                    // An expired session shows the server's session_status message and then logs
                    // the user out.
                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)
                        val sessionStatus = contentJSON.getJSONObject("session_status")
                        val msg = sessionStatus.getString("message")
                        handlerAlert.setToast(msg)
                        logout(true)
                    }
                }
                loading(false)
            }
        }
    }
}
