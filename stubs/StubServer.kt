/*
 * Stand-in for the warehouse server, for running and testing the app here; not the real server.
 * It answers every endpoint the app posts to (server_url + server_api + <name>.php) from the data
 * in stubs/seed.json, which it reads at start and then keeps in memory.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class StubServer(private val port: Int = DEFAULT_PORT, seedFile: File = File("stubs/seed.json")) {

    companion object {
        const val DEFAULT_PORT = 8765
        private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }

    private class LogEntry(val id: Int, val userId: String, val datetime: String, val description: String)

    private val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val users = seed.getAsJsonArray("users").map { it.asJsonObject }
    private val printers = seed.getAsJsonArray("printers").map { it.asString }
    private val racks = seed.getAsJsonArray("racks").map { it.asString }
    private val scanInDocuments = documents("scan_in")
    private val scanOutDocuments = documents("scan_out")

    /** session token to user id; a sign-in replaces the user's earlier token */
    private val sessions = HashMap<String, String>()
    private val actionLog = ArrayList<LogEntry>()
    val printJobs = ArrayList<Pair<String, List<String>>>()
    val stockCounts = ArrayList<JsonObject>()

    /** Requests are answered one at a time, on the server's own thread. */
    private var server: HttpServer? = null

    /** Document dates are given as days from the day the server starts. */
    private fun documents(key: String): List<JsonObject> {
        val today = LocalDate.now()
        return seed.getAsJsonArray(key).map { element ->
            element.asJsonObject.also {
                it.addProperty("doc_date", today.plusDays(it.get("day_offset").asLong).toString())
            }
        }
    }

    fun start() {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/api/") { exchange -> handle(exchange) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val endpoint = exchange.requestURI.path.removePrefix("/api/")
        val request = runCatching { JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject }.getOrNull()
        val answer = if (request == null) null else answer(endpoint, request)
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(endpoint: String, request: JsonObject): JsonObject? {
        if (endpoint == "login.php") return login(request)

        val user = users.firstOrNull { it.str("id") == request.str("user_id") }
        val token = request.str("session_token")
        if (user == null || sessions[token] != user.str("id")) {
            return obj("session_status" to result("NO", "Your session has expired, please sign in again"))
        }
        return when (endpoint) {
            "general_profile.php" -> obj("printer" to JsonArray().apply { printers.forEach { add(it) } })
            "list_wip_invoice.php" -> documentList(scanInDocuments, request.str("date"))
            "list_wip_invoice_item.php" -> scanInItems(request)
            "update_item.php" -> updateItems(user, request)
            "print_item.php" -> printItems(user, request)
            "list_delivery_request.php" -> documentList(scanOutDocuments, request.str("date"))
            "list_delivery_request_rack.php" -> scanOutRacks(request)
            "list_delivery_request_rack_item.php" -> scanOutItems(request)
            "scan_found.php" -> scanFound(user, request)
            "move_item.php" -> moveItem(user, request)
            "stock_count.php" -> stockCount(user, request)
            "action_log.php" -> actionLogOf(user)
            else -> null
        }
    }

    private fun login(request: JsonObject): JsonObject {
        val user = users.firstOrNull {
            it.str("username") == request.str("username") && it.str("password_md5") == request.str("password").lowercase()
        } ?: return obj("login_status" to result("NO", "Invalid username or password"))

        sessions.values.removeIf { it == user.str("id") }
        val token = UUID.randomUUID().toString()
        sessions[token] = user.str("id")
        return obj(
            "login_status" to result("YES", "Signed in"),
            "user_detail" to obj(
                "id" to user.str("id"), "username" to user.str("username"), "fullname" to user.str("fullname"),
                "email" to user.str("email"), "token" to token
            )
        )
    }

    private fun documentList(documents: List<JsonObject>, date: String): JsonObject {
        val list = JsonArray()
        documents.filter { it.str("doc_date") == date }.forEach {
            list.add(obj("doc_no" to it.str("doc_no"), "doc_date" to it.str("doc_date"), "total_item" to items(it).size.toString()))
        }
        return obj("document_list" to list)
    }

    private fun items(document: JsonObject?): List<JsonObject> =
        document?.getAsJsonArray("items")?.map { it.asJsonObject } ?: emptyList()

    private fun itemsOf(documents: List<JsonObject>): List<JsonObject> = documents.flatMap { items(it) }

    private fun scanInItems(request: JsonObject): JsonObject {
        val items = items(scanInDocuments.firstOrNull { it.str("doc_no") == request.str("invoice_no") })
        val list = JsonArray()
        items.forEach { list.add(itemJson(it, "default_rack")) }
        return obj(
            "summary" to obj(
                "total_item_with_label" to items.count { it.str("label_code").isNotEmpty() }.toString(),
                "total_item_with_rack" to items.count { it.str("rack_code").isNotEmpty() }.toString(),
                "total_item" to items.size.toString()
            ),
            "item_list" to list
        )
    }

    /** The keys both item lists share, with "" for what the seed leaves out, and the extra keys given. */
    private fun itemJson(item: JsonObject, vararg extra: String): JsonObject {
        val json = JsonObject()
        (listOf("id", "tpn_cd", "tpn", "key_no", "lot_no", "expiry", "locked_by", "status", "quantity",
            "label_code", "rack_code", "floor_id") + extra).forEach { json.addProperty(it, item.str(it)) }
        json.addProperty("locked", if (item.str("locked_by").isEmpty()) "NO" else "YES")
        return json
    }

    private fun updateItems(user: JsonObject, request: JsonObject): JsonObject {
        val field = when (request.str("action")) {
            "update_label" -> "label_code"
            "update_rack" -> "rack_code"
            else -> return obj("update_result" to result("NO", "Unknown action"))
        }
        val value = request.str("action_value")
        val ids = request.getAsJsonArray("ids")?.map { it.asString } ?: emptyList()
        val allItems = itemsOf(scanInDocuments)
        val items = ids.map { id -> allItems.firstOrNull { it.str("id") == id } ?: return obj("update_result" to result("NO", "Unknown item $id")) }
        val unlocked = items.filter { it.str("locked_by").isEmpty() }
        if (unlocked.isEmpty()) {
            val locked = items.firstOrNull()
            val message = if (locked == null) "No item to update" else "Item ${locked.str("id")} is locked by ${locked.str("locked_by")}"
            return obj("update_result" to result("NO", message))
        }
        unlocked.forEach { it.addProperty(field, value) }
        log(user, "Set ${field.replace('_', ' ')} $value on item(s) ${unlocked.joinToString { it.str("id") }}")
        return obj("update_result" to result("YES", "${unlocked.size} item(s) updated"))
    }

    private fun printItems(user: JsonObject, request: JsonObject): JsonObject {
        val printer = request.str("printer")
        val ids = request.getAsJsonArray("ids")?.map { it.asString } ?: emptyList()
        val knownIds = itemsOf(scanInDocuments).map { it.str("id") }
        val message = when {
            printer !in printers -> "Unknown printer $printer"
            ids.isEmpty() -> "No item to print"
            ids.any { it !in knownIds } -> "Unknown item ${ids.first { it !in knownIds }}"
            else -> null
        }
        if (message != null) return obj("print_result" to result("NO", message))
        printJobs.add(printer to ids)
        log(user, "Printed ${ids.size} QR code(s) on $printer")
        return obj("print_result" to result("YES", "${ids.size} QR code(s) sent to $printer"))
    }

    private fun scanOutDocument(request: JsonObject) = scanOutDocuments.firstOrNull { it.str("doc_no") == request.str("mdis_no") }

    private fun scanOutRacks(request: JsonObject): JsonObject {
        val list = JsonArray()
        items(scanOutDocument(request)).groupBy { it.str("rack_code") }.forEach { (rack, items) ->
            list.add(obj("rack_code" to rack, "total" to items.size.toString(),
                "total_found" to items.count { it.str("found") == "YES" }.toString()))
        }
        return obj("rack_list" to list)
    }

    private fun scanOutItems(request: JsonObject): JsonObject {
        val items = items(scanOutDocument(request)).filter { it.str("rack_code") == request.str("rack_code") }
        val list = JsonArray()
        items.forEach { list.add(itemJson(it, "unit", "found", "found_datetime", "found_by_user")) }
        return obj(
            "summary" to obj("total_item_found" to items.count { it.str("found") == "YES" }.toString(), "total_item" to items.size.toString()),
            "item_list" to list
        )
    }

    private fun scanFound(user: JsonObject, request: JsonObject): JsonObject {
        val code = request.str("scan_code")
        val item = items(scanOutDocument(request)).firstOrNull {
            it.str("rack_code") == request.str("rack_code") && it.str("label_code") == code
        }
        if (request.str("action") != "scan_check" || item == null) {
            return obj("scan_result" to obj("status" to "NO", "message" to "No item with label $code on rack ${request.str("rack_code")}",
                "matched_id" to "", "tpn_cd" to "", "tpn" to "", "expiry" to "", "lot_no" to ""))
        }
        item.addProperty("found", "YES")
        item.addProperty("found_datetime", now())
        item.addProperty("found_by_user", user.str("fullname"))
        log(user, "Found item ${item.str("id")} ($code) of ${request.str("mdis_no")}")
        return obj("scan_result" to obj("status" to "YES", "message" to "Item found",
            "matched_id" to item.str("id"), "tpn_cd" to item.str("tpn_cd"), "tpn" to item.str("tpn"),
            "expiry" to item.str("expiry"), "lot_no" to item.str("lot_no")))
    }

    private fun moveItem(user: JsonObject, request: JsonObject): JsonObject {
        val code = request.str("scan_code")
        val from = request.str("rack_from")
        val to = request.str("rack_to")
        val items = itemsOf(scanInDocuments + scanOutDocuments).filter { it.str("label_code") == code }
        val message = when {
            request.str("action") != "move" -> "Unknown action"
            items.isEmpty() -> "No item with label $code"
            items.none { it.str("rack_code") == from } -> "Item $code is not on rack $from"
            to !in racks -> "Unknown rack $to"
            else -> null
        }
        if (message != null) return obj("move_result" to result("NO", message))
        items.filter { it.str("rack_code") == from }.forEach { it.addProperty("rack_code", to) }
        log(user, "Moved item $code from $from to $to")
        return obj("move_result" to result("YES", "Item $code moved from $from to $to"))
    }

    /** Where the item with this label stands now; for checking a move. */
    fun rackOf(labelCode: String): String? =
        itemsOf(scanInDocuments + scanOutDocuments).firstOrNull { it.str("label_code") == labelCode }?.str("rack_code")

    private fun stockCount(user: JsonObject, request: JsonObject): JsonObject {
        val rack = request.str("rack_code")
        val labels = request.getAsJsonArray("label_codes") ?: JsonArray()
        if (rack !in racks) return obj("upload_result" to result("NO", "Unknown rack $rack"))
        stockCounts.add(obj("rack_code" to rack, "label_codes" to labels, "user_id" to user.str("id"), "datetime" to now()))
        log(user, "Counted ${labels.size()} label(s) on rack $rack")
        return obj("upload_result" to result("YES", "${labels.size()} label(s) counted on rack $rack"))
    }

    private fun actionLogOf(user: JsonObject): JsonObject {
        val entries = actionLog.filter { it.userId == user.str("id") }.sortedByDescending { it.id }
        val list = JsonArray()
        entries.forEach { list.add(obj("log_id" to it.id.toString(), "datetime" to it.datetime, "description" to it.description)) }
        return obj("log_result" to result("YES", "${entries.size} action(s)"), "log_data" to list)
    }

    private fun log(user: JsonObject, description: String) {
        actionLog.add(LogEntry(actionLog.size + 1, user.str("id"), now(), description))
    }

    private fun now(): String = LocalDateTime.now().format(DATE_TIME)

    private fun result(status: String, message: String) = obj("status" to status, "message" to message)

    private fun obj(vararg pairs: Pair<String, Any>): JsonObject = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is JsonObject -> add(key, value)
                is JsonArray -> add(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: StubServer.DEFAULT_PORT
    StubServer(port).start()
    println("Stand-in server listening on http://localhost:$port/api/")
}
