/*
 * Shows the racks that belong to one scan-out document, with a rack count and an empty state.
 * onCreate needs the ScanOut passed in the intent, and it fills the header with that document's
 * number. Each onResume calls retrieveRacks, which posts the user id, session token and document
 * number to the server on the IO dispatcher. The coroutine writes the outcome into two shared
 * locals, `result` and `content`. Its completion handler then switches to the UI thread to rebuild
 * the list or show a toast.
 */
package jp.co.talbefen.activities

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import jp.co.talbefen.R
import jp.co.talbefen.adapters.ScanOutRackRecyclerViewAdapter
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.ScanOut
import jp.co.talbefen.profiles.ScanOutRack
import jp.co.talbefen.profiles.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ActivityScanOutRacks : BaseActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var rackText: TextView
    private lateinit var documentCountText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewAdapter: ScanOutRackRecyclerViewAdapter
    lateinit var scanOut: ScanOut

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_listing)

        toolbar = findViewById(R.id.toolbar)
        rackText = findViewById(R.id.header_title)
        documentCountText = findViewById(R.id.document_count)
        recyclerView = findViewById(R.id.recycler_view)

        toolbar.title = getString(R.string.delivery_request_rack_toolbar_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        recyclerViewAdapter = ScanOutRackRecyclerViewAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter

        // The intent must carry a ScanOut under this key; a missing or differently typed extra
        // makes the cast throw and the screen cannot open.
        scanOut = intent.getSerializableExtra(getString(R.string.scan_out)) as ScanOut

        rackText.text = getString(R.string.mdis_no, scanOut.documentNumber)
    }

    override fun onResume() {
        super.onResume()
        // The racks are fetched again on every resume, so the counts update when the user comes
        // back from another screen.
        retrieveRacks()
    }

    private fun retrieveRacks() {

        // Old rows are cleared before the request starts, so stale racks never appear while it
        // loads.
        recyclerViewAdapter.clearList()
        loading(true, getString(R.string.retrieve_rack_loading_message))

        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)

        val postData = JSONObject().apply {
            put("user_id", user.id)
            put("session_token", getFromPreference(getString(R.string.session_token)))
            put("mdis_no", scanOut.documentNumber)
        }

        // These defaults stand if the coroutine finishes without assigning them, for example when
        // it is cancelled. In that case the error branch shows the empty `content`.
        var result = HandlerApi.RESULT_ERROR
        var content = ""

        lifecycleScope.launch (Dispatchers.IO) {
            with(handlerApi.httpPost("list_delivery_request_rack.php", postData)) {
                result = first
                content = second
            }
        }.invokeOnCompletion {
            // invokeOnCompletion can run on the IO thread, so every view update is posted back to
            // the UI thread.
            runOnUiThread {

                when (result) {
                    HandlerApi.RESULT_EXPIRED -> {
                        // An expired response must contain session_status.message; its text is
                        // shown and the user is logged out.
                        JSONObject(content).getJSONObject("session_status").getString("message").let {
                            handlerAlert.setToast(it)
                            logout(true)
                        }
                    }
                    HandlerApi.RESULT_ERROR -> {
                        handlerAlert.setToast(content)
                    }
                    HandlerApi.RESULT_SUCCESS -> {
                        JSONObject(content).getJSONArray("rack_list").let { documentJSONArray: JSONArray ->
                            recyclerViewAdapter.clearList()
                            // Each entry becomes one ScanOutRack, with its code, total and found
                            // count kept as strings exactly as the server sends them.
                            for (i in 0 until documentJSONArray.length()) {
                                val documentJSON = documentJSONArray.getJSONObject(i)
                                with (ScanOutRack()) {
                                    code = documentJSON.getString("rack_code")
                                    totalItem = documentJSON.getString("total")
                                    totalItemFound = documentJSON.getString("total_found")
                                    recyclerViewAdapter.addItem(this)
                                }
                            }
                        }
                    }
                    HandlerApi.RESULT_NO_NETWORK -> {
                        handlerAlert.setToast(content)
                    }
                    else -> {}
                }

                // The count and empty state are refreshed after every result. After an error the
                // cleared list therefore shows 0 racks and the no-rack message.
                documentCountText.text = getString(R.string.rack_count, recyclerViewAdapter.itemCount)
                setNoItem(recyclerViewAdapter.itemCount == 0, getString(R.string.no_rack))
                loading(false)
            }
        }
    }
}
