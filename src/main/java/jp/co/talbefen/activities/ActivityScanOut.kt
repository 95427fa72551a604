/*
 * Shows the delivery-request documents for one chosen day. onCreate sets up the toolbar and list
 * and puts today's date in the header. onResume and the calendar action both call
 * retrieveDocuments, which posts the header date, the user id and the session token in the
 * background, then fills the adapter on the UI thread. The header text is the shared state: it
 * shows the chosen day and is also the date sent, so it must be set before each fetch.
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
import jp.co.talbefen.adapters.ScanOutRecyclerViewAdapter
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.ScanOut
import jp.co.talbefen.profiles.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ActivityScanOut: BaseActivity()
{
    private lateinit var toolbar: MaterialToolbar
    private lateinit var dateText: TextView
    private lateinit var documentCountText: TextView
    private lateinit var recyclerViewAdapter: ScanOutRecyclerViewAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the last selected day, so the picker reopens on it.
     */
    private lateinit var calendar: Calendar
    /**
     * Its "yyyy-MM-dd" output is both shown in the header and sent as the request date.
     */
    private lateinit var sdf: SimpleDateFormat

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_listing)

        toolbar = findViewById(R.id.toolbar)
        dateText = findViewById(R.id.header_title)
        documentCountText = findViewById(R.id.document_count)
        recyclerView = findViewById(R.id.recycler_view)
        toolbar.title = getString(R.string.delivery_request_toolbar_title)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {onBackPressed()}

        recyclerViewAdapter = ScanOutRecyclerViewAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = recyclerViewAdapter

        calendar = Calendar.getInstance()
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // onResume runs after onCreate, so the first fetch uses this date.
        dateText.text = sdf.format(handlerDateTime.truncateHour(calendar.time))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        val item = menu.findItem(R.id.action_button)
        item.icon = ContextCompat.getDrawable(this, R.drawable.icon_calendar)
        item.icon?.setTint(ContextCompat.getColor(this, R.color.white))
        item.title = getString(R.string.calendar)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        if(item.itemId == R.id.action_button)
        {
            // Disabled so a second picker can't open while one is showing; the positive, negative
            // and cancel listeners below each enable it again.
            item.isEnabled = false
            val builder = MaterialDatePicker.Builder.datePicker()
                .setTitleText(getString(R.string.select_date_title))
            // The picker works in UTC days, so the local offset is added here and taken off the
            // day it returns.
            val datePicker = builder
                .setSelection(calendar.timeInMillis + calendar.timeZone.getOffset(calendar.timeInMillis))
                .setTheme(R.style.ThemeOverlay_App_Calendar).build()

            datePicker.addOnPositiveButtonClickListener { result: Long ->
                calendar.time = Date(result - calendar.timeZone.getOffset(result))
                val selectedDate = handlerDateTime.truncateHour(calendar.time)
                dateText.text = sdf.format(selectedDate)
                item.isEnabled = true
                // Runs after the header is updated, because retrieveDocuments reads the date from
                // dateText.
                retrieveDocuments()
            }

            datePicker.addOnCancelListener {item.isEnabled = true}
            datePicker.addOnNegativeButtonClickListener {item.isEnabled = true}
            datePicker.show(fm, getString(R.string.calendar))
        }
        // Returns the superclass result, so the calendar click is not reported as handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume()
    {
        super.onResume()
        // Refetches each time the screen comes to the foreground, including its first start.
        retrieveDocuments()
    }

    private fun retrieveDocuments()
    {
        // Cleared up front so the previous day's rows don't stay visible while loading.
        recyclerViewAdapter.clearList()
        loading(true, getString(R.string.retrieve_document_loading_message))
        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))
        postData.put("date", dateText.text.toString())

        // Starts as an error with empty content. Both values are written on the IO thread and read
        // only once the job has completed.
        var result = HandlerApi.RESULT_ERROR
        var content = ""
        lifecycleScope.launch(Dispatchers.IO)
        {
            val res = handlerApi.httpPost("list_delivery_request.php", postData)
            result = res.first
            content = res.second
        }.invokeOnCompletion()
        {
            // The completion handler is not guaranteed to run on the main thread, so every view
            // update is posted here.
            runOnUiThread()
            {
                // -1 / -3: error message, -2: session rejected, 1: success
                when(result)
                {
                    HandlerApi.RESULT_ERROR, HandlerApi.RESULT_NO_NETWORK ->
                    {handlerAlert.setToast(content)}

                    HandlerApi.RESULT_EXPIRED ->
                    {
                        // An expired-session reply carries its message under session_status; the
                        // message is shown before logout.
                        val json = JSONObject(content)
                        val sessionStatus = json.getJSONObject("session_status")
                        handlerAlert.setToast(sessionStatus.getString("message"))
                        logout(true)
                    }

                    HandlerApi.RESULT_SUCCESS ->
                    {
                        val json = JSONObject(content)
                        val documentJSONArray = json.getJSONArray("document_list")
                        val len = documentJSONArray.length()
                        // Cleared again before adding rows, so only this response's documents are
                        // listed.
                        recyclerViewAdapter.clearList()
                        for(i in 0 until len)
                        {
                            val documentJSON = documentJSONArray.getJSONObject(i)
                            val out = ScanOut()
                            // Each field is read with getString, which throws if the key is
                            // missing.
                            out.documentNumber = documentJSON.getString("doc_no")
                            out.documentDate = documentJSON.getString("doc_date")
                            out.totalItem = documentJSON.getString("total_item")
                            recyclerViewAdapter.addItem(out)
                        }
                    }
                }
                // Runs for every result, so an error or expired session leaves a count of zero and
                // the empty-list message.
                documentCountText.text = getString(R.string.document_count, recyclerViewAdapter.itemCount)
                setNoItem(recyclerViewAdapter.itemCount == 0, getString(R.string.no_document))
                // The loading indicator is hidden only after the list and count are final.
                loading(false)
            }
        }
    }
}
