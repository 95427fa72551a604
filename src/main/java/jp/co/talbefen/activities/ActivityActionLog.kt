/*
 * Shows the signed-in user's action log as a list and reloads it from the server each time the
 * screen resumes. onCreate wires the toolbar, header views and an adapter onto a recycler view.
 * onResume then calls retrieveDocuments, which clears the list, shows a loading indicator and
 * posts the user id and session token to action_log.php on the IO dispatcher. When that coroutine
 * completes, the reply is handled on the UI thread: errors are shown as a toast, an expired
 * session logs out, and a successful reply fills the adapter from log_data.
 */
package jp.co.talbefen.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import jp.co.talbefen.R
import jp.co.talbefen.adapters.ActionLogRecyclerViewAdapter
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.ActionLog
import jp.co.talbefen.profiles.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Class represents activity for viewing user action log
 */
class ActivityActionLog : BaseActivity() {
    ////////////////////////////////////////////////////////
    private lateinit var toolbar: MaterialToolbar
    private lateinit var dateText: TextView
    private lateinit var documentCountText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewAdapter: ActionLogRecyclerViewAdapter

    ////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is shared with the document listing screen, and its date header is hidden at
        // the end of onCreate.
        setContentView(R.layout.activity_document_listing)

        toolbar = findViewById(R.id.toolbar)
        dateText = findViewById(R.id.header_title)
        documentCountText = findViewById(R.id.document_count)
        recyclerView = findViewById(R.id.recycler_view)

        toolbar.title = getString(R.string.action_log_toolbar_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        recyclerViewAdapter = ActionLogRecyclerViewAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter

        dateText.visibility = View.GONE
    }

    ////////////////////////////////////////////////////////
    override fun onResume() {
        super.onResume() // Always call the superclass first

        // Because this runs on every resume and not only on creation, returning to the screen
        // always fetches the log again.
        retrieveDocuments()
    }

    ////////////////////////////////////////////////////////
    /**
     * Request action log from server and parse into recycler view
     */
    private fun retrieveDocuments() {
        // The list is cleared before the request so that old entries are not shown while loading;
        // the success path clears it again just before refilling.
        recyclerViewAdapter.clearList()
        val message = getString(R.string.action_log_loading_message)
        loading(true, message)
        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))

        // Http post
        var result = HandlerApi.RESULT_ERROR; var content = ""
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("action_log.php", postData)
            result = res.first; content = res.second
        // This function will be called after the coroutine has finished
        }.invokeOnCompletion {
            runOnUiThread {
                val isEmpty = when(result) {
                    HandlerApi.RESULT_NO_NETWORK,
                    HandlerApi.RESULT_ERROR -> {
                        handlerAlert.setToast(content)
                        true
                    }
                    // An expired session must carry session_status with a message in its body;
                    // that message is shown before logout(true) is called.
                    HandlerApi.RESULT_EXPIRED -> { // SESSION
                        val sessionStatus = JSONObject(content).getJSONObject("session_status")
                        handlerAlert.setToast(sessionStatus.getString("message"))
                        logout(true)
                        true
                    }
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        // Log result
                        val resultJSON = contentJSON.getJSONObject("log_result")
                        val status = resultJSON.getString("status")
                        val resultMessage = resultJSON.getString("message")
                        // The count text and the list are filled only when status is "YES"; any
                        // other status leaves the list empty.
                        if (status == "YES") {
                            documentCountText.text = resultMessage
                            // Log Data
                            val logDataJSONArray: JSONArray = contentJSON.getJSONArray("log_data")
                            recyclerViewAdapter.clearList()
                            for (i in 0 until logDataJSONArray.length()) {
                                val actionLogJSON: JSONObject = logDataJSONArray.getJSONObject(i)
                                val actionLog = ActionLog()
                                actionLog.id = actionLogJSON.getString("log_id")
                                actionLog.datetime = actionLogJSON.getString("datetime")
                                actionLog.description = actionLogJSON.getString("description")
                                recyclerViewAdapter.addItem(actionLog)
                            }
                        }
                        true
                    }
                    else -> true
                }
                // isEmpty is true in every branch, so only the item count decides the placeholder.
                // For example, a successful reply with zero log_data entries shows no_action_log.
                setNoItem(isEmpty && recyclerViewAdapter.getItemCount() == 0, getString(R.string.no_action_log))
                loading(false)
            }
        }
    }
}
