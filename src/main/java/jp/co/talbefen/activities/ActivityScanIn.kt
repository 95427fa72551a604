/*
 * Shows the list of documents for one chosen day, as returned by the server. onCreate sets up the
 * toolbar and list and puts today's date in the header. Both onResume and each date confirmed in
 * the toolbar calendar picker call retrieveDocuments. That method posts the user id, session token
 * and header date on an IO coroutine, then fills the adapter and count on the UI thread. The
 * header text is the state they share: the request reads its date from it, so it must be set
 * before any fetch.
 */
package jp.co.talbefen.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.datepicker.MaterialDatePicker
import jp.co.talbefen.R
import jp.co.talbefen.adapters.ScanInRecyclerViewAdapter
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.ScanIn
import jp.co.talbefen.profiles.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ActivityScanIn : BaseActivity() {

    /**
     * Formats dates as yyyy-MM-dd, and that string is what gets sent to the server as the date.
     */
    private lateinit var sdf: SimpleDateFormat
    /**
     * Holds the last selected day, so the picker reopens on it.
     */
    private lateinit var calendar: Calendar
    private lateinit var toolbar: MaterialToolbar
    private lateinit var dateText: TextView
    private lateinit var documentCountText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewAdapter: ScanInRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_listing)

        toolbar = findViewById(R.id.toolbar)
        dateText = findViewById(R.id.header_title)
        documentCountText = findViewById(R.id.document_count)
        recyclerView = findViewById(R.id.recycler_view)

        toolbar.title = getString(R.string.wip_toolbar_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        recyclerViewAdapter = ScanInRecyclerViewAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter

        calendar = Calendar.getInstance()
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // onResume runs after onCreate, so the first fetch uses this current-day header.
        dateText.text = sdf.format(handlerDateTime.truncateHour(calendar.time))

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.toolbar_menu, menu)

        menu.findItem(R.id.action_button)!!.apply {
            icon = ContextCompat.getDrawable(this@ActivityScanIn, R.drawable.icon_calendar)
            icon!!.setTint(ContextCompat.getColor(this@ActivityScanIn, R.color.white))
            title = getString(R.string.calendar)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The button stays disabled while the picker is open, so repeated taps cannot stack
            // pickers. Confirm, cancel and negative each re-enable it.
            R.id.action_button -> {
                // calendar
                item.isEnabled = false
                val builder = MaterialDatePicker.Builder.datePicker()
                    .setTitleText(getString(R.string.select_date_title))
                // The picker opens on the date currently in calendar. It works in UTC days, so the
                // local offset is added here and taken off the day it returns.
                val picker = builder
                    .setSelection(calendar.timeInMillis + calendar.timeZone.getOffset(calendar.timeInMillis))
                    .setTheme(R.style.ThemeOverlay_App_Calendar)
                    .build()

                // With a zone offset of +9 hours, a selection at UTC midnight minus 9 hours
                // becomes local midnight of the chosen day.
                picker.addOnPositiveButtonClickListener { selection ->
                    calendar.time = Date(selection - calendar.timeZone.getOffset(selection))
                    val selectedDate = handlerDateTime.truncateHour(calendar.time)
                    dateText.text = sdf.format(selectedDate)
                    item.isEnabled = true

                    retrieveDocuments()
                }
                picker.addOnCancelListener { item.isEnabled = true }
                picker.addOnNegativeButtonClickListener { item.isEnabled = true }

                picker.show(fm, getString(R.string.calendar))
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        retrieveDocuments()
    }

    private fun retrieveDocuments() {

        // These are written on the IO thread and read in the completion handler. res starts as
        // RESULT_ERROR, so a coroutine that ends before assigning it falls into the error branch.
        var res = HandlerApi.RESULT_ERROR
        var content = ""

        // Clearing before the fetch removes the previous date's rows while loading is shown.
        recyclerViewAdapter.clearList()
        loading(true, getString(R.string.retrieve_document_loading_message))

        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        // The date comes from the header text, so it always matches what the user sees.
        postData.put("date", dateText.text.toString())

        lifecycleScope.launch(Dispatchers.IO) {

            val apiRes = handlerApi.httpPost("list_wip_invoice.php", postData)
            res = apiRes.first
            content = apiRes.second

        }.invokeOnCompletion {

            // The completion handler is not guaranteed to run on the main thread, so all view
            // updates are posted to the UI thread.
            runOnUiThread {

                // 1 : success
                // -2 : session expired
                // -1, -3 : error message in content

                when (res) {

                    HandlerApi.RESULT_SUCCESS -> {
                        val obj = JSONObject(content)
                        val documentJSONArray = obj.getJSONArray("document_list")
                        val count = documentJSONArray.length()

                        // Clearing again here means the rows come from this response alone, even
                        // if another fetch added rows in between.
                        recyclerViewAdapter.clearList()
                        for (i in 0 until count) {
                            val documentJSON = documentJSONArray.getJSONObject(i)
                            val scanIn = ScanIn().apply {
                                documentNumber = documentJSON.getString("doc_no")
                                documentDate = documentJSON.getString("doc_date")
                                totalItem = documentJSON.getString("total_item")
                            }
                            recyclerViewAdapter.addItem(scanIn)
                        }
                    }

                    // A session that has expired shows the server's session_status message and
                    // then logs out.
                    HandlerApi.RESULT_EXPIRED -> {
                        val obj = JSONObject(content)
                        val sessionStatusObj = obj.getJSONObject("session_status")
                        val message = sessionStatusObj.getString("message")
                        handlerAlert.setToast(message)
                        logout(true)
                    }

                    // For these codes the content is shown as a toast and the list stays as
                    // cleared at the start. Any other code changes nothing but the count below.
                    HandlerApi.RESULT_ERROR, HandlerApi.RESULT_NO_NETWORK -> {
                        handlerAlert.setToast(content)
                    }

                }

                // This runs after every branch. After an error the adapter is empty, so the count
                // reads zero and the no-document view is shown.
                documentCountText.text = getString(R.string.document_count, recyclerViewAdapter.itemCount)
                setNoItem(recyclerViewAdapter.itemCount == 0, getString(R.string.no_document))

                loading(false)

            }

        }
    }
}
