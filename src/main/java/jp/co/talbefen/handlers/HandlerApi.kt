/*
 * Sends JSON POST requests to a URL built from the server URL resource, the API path resource and
 * the endpoint. It sorts each outcome into one of four result codes, paired with a response body
 * or a short message. httpPost first calls isNetworkConnected, then writes the body and reads a
 * 200 reply. It also checks that reply for an expired session. Callers branch on the Pair's first
 * element, and the second holds the raw body or an error text. A helper converts a JSON array of
 * strings into an ArrayList through Gson.
 */
package jp.co.talbefen.handlers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.URL
import jp.co.talbefen.R
import org.json.JSONArray
import org.json.JSONObject

class HandlerApi constructor(ctx: Context) {
    var ctx: Context

    init {
        this.ctx = ctx
    }

    /**
     * These are the codes returned as the first element of httpPost's Pair. Only RESULT_SUCCESS is
     * positive.
     */
    companion object {
        const val RESULT_SUCCESS = 1
        const val RESULT_ERROR = -1
        const val RESULT_EXPIRED = -2
        const val RESULT_NO_NETWORK = -3
    }

    /**
     * Performs blocking I/O on the calling thread. With no usable transport it returns
     * RESULT_NO_NETWORK without attempting a connection. Non-200 replies and any thrown exception
     * give RESULT_ERROR.
     */
    fun httpPost(endPoint: String, postData: JSONObject): Pair<Int, String> {
        var responseString = "Connection Error"
        val urlStr = ctx.resources.getString(R.string.server_url) + ctx.resources.getString(R.string.server_api) + endPoint
        Log.d("Data", "Hitting $urlStr")
        Log.d("Data", "Post Data: $postData")

        if (isNetworkConnected()) {
            try {
                val url = URL(urlStr)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("Accept", "application/json")

                connection.readTimeout = 30000 // Meaning, only wait for a server response for MAX 30 seconds
                connection.doOutput = true // Indicating you are going to send the outputstream to server
                connection.doInput = true // Indicating you are going to read the input stream from server

                val os = connection.outputStream
                val out = OutputStreamWriter(os, "utf-8")
                out.write(postData.toString())
                out.flush()
                out.close()

                // Reading responseCode sends the written request and waits for the server's status
                // line.
                val responseCode = connection.responseCode
                Log.d("Data", "Response: $responseCode")

                if (responseCode == 200) {
                    try {
                        val inputStream = DataInputStream(connection.inputStream)
                        responseString = BufferedReader(InputStreamReader(inputStream)).use {
                            it.readText()
                        }
                        connection.disconnect()
                        inputStream.close()

                        Log.d("Data", responseString)

                        // Handle logout
                        if (responseString.trim().isEmpty()) return Pair(RESULT_SUCCESS, "")
                        // A blank body counts as success with empty text before any parsing
                        // happens. A body that is not a JSON object throws here and becomes
                        // RESULT_ERROR with "Read Data Error".
                        val responseJsonObj = JSONObject(responseString)
                        // For example, {"session_status":{"status":"NO"}} yields RESULT_EXPIRED
                        // along with the full body. Any other status, or a missing session_status
                        // key, gives success. A session_status object without a status string
                        // throws and ends as an error.
                        if (responseJsonObj.has("session_status") && responseJsonObj.getJSONObject("session_status").getString("status") == "NO") {
                            return Pair(RESULT_EXPIRED, responseString)
                        }

                        return Pair(RESULT_SUCCESS, responseString)
                    } catch (exc: Exception) {
                        Log.d("Data", "Exception 1")
                        exc.printStackTrace()
                        responseString = "Read Data Error"
                        return Pair(RESULT_ERROR, responseString)
                    }
                } else {
                    // Non-200 codes keep the initial "Connection Error" text.
                    Log.d("Data", "Connection Error")
                    return Pair(RESULT_ERROR, responseString)
                }
            } catch (exc: Exception) {
                Log.d("Data", "Exception 2")
                exc.printStackTrace()
                // A no-route-to-host failure keeps "Connection Error". Any other failure, such as
                // a malformed URL or a read timeout, reports "Unexpected Error".
                responseString = if (exc is NoRouteToHostException) responseString else "Unexpected Error"
                return Pair(RESULT_ERROR, responseString)
            }
        }

        // Reached only when isNetworkConnected returns false, because every path inside that
        // branch returns.
        responseString = "No Network Detected"
        return Pair(RESULT_NO_NETWORK, responseString)
    }

    /**
     * A network counts as connected only when the active one reports Wi-Fi, cellular or Ethernet
     * transport. A missing active network or missing capabilities gives false.
     */
    fun isNetworkConnected(): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val actNw = cm.getNetworkCapabilities(network) ?: return false
        return when {
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    /**
     * Gson is given a runtime ArrayList<String> type, so ["A","B"] becomes a two-element list of A
     * and B.
     */
    fun convertJSONArrayToArrayList(jsonArray: JSONArray): ArrayList<String> {
        val listType = TypeToken.getParameterized(java.util.ArrayList::class.java, String::class.java).type
        val json = jsonArray.toString()
        return Gson().fromJson(json, listType)
    }
}
