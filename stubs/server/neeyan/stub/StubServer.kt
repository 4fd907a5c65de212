// Stand-in for the Neeyan server (the API that network/NeeyanApiService.kt declares) and for
// Neshan's reverse geocoding (v5/reverse), on one JDK HTTP server with its state in memory. The SMS
// gateway is not rebuilt: the one-time code is printed to this server's output.
package neeyan.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.SecureRandom

/**
 * [bypassOtp] is the server setting that tells the app to skip the code screen; the code is then
 * the one the app sends for a bypass.
 */
class StubServer(port: Int = 0, var bypassOtp: Boolean = false) {
    class Otp(val phone: String, val code: String, var verified: Boolean = false)

    class Account(
        val id: Long,
        val username: String,
        val password: String,
        val role: String,
        var firstName: String = "",
        var lastName: String = "",
        var phone: String = username,
        var gender: String? = null,
        var profile: JsonObject? = null
    )

    class Request(val id: Long, val applicant: Long, var body: JsonObject, var state: String = "pending", var translator: Long? = null)

    class UrgentMessage(val id: Long, val requestId: Long, val source: String, val message: String, val datetime: String)

    class Urgent(val id: Long, val body: JsonObject, val messages: MutableList<UrgentMessage> = mutableListOf())

    private val gson = Gson()
    private val random = SecureRandom()
    private var nextId = 1L
    val otps = mutableMapOf<Long, Otp>()
    val accounts = mutableListOf<Account>()
    val requests = mutableListOf<Request>()
    val urgents = mutableListOf<Urgent>()
    private val places = resourceLines("places.csv").map { it.split(",", limit = 3) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        resourceLines("translators.csv").forEach {
            val (username, password, first, last, gender, phone) = it.split(",")
            accounts += Account(newId(), username, password, "translator", first, last, phone, gender)
        }
        server.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun resourceLines(name: String) =
        javaClass.getResource("/$name")!!.readText().lines().filter { it.isNotBlank() && !it.startsWith("#") }

    private fun newId() = nextId++

    private operator fun <T> List<T>.component6() = this[5]

    private fun ok(vararg fields: Pair<String, Any?>) = mapOf("ret_val" to "ok", *fields)

    private fun refused(message: String) = mapOf("ret_val" to "error", "message" to message)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split("/")
        val body = exchange.requestBody.readBytes().decodeToString()
            .let { if (it.isBlank()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
        val reply = route(path, exchange.requestURI.query, body)
        val bytes = gson.toJson(reply ?: mapOf("detail" to "Not found.")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun JsonObject.long(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asLong ?: -1L

    private fun route(path: List<String>, query: String?, body: JsonObject): Any? {
        val id = path.getOrNull(3)?.toLongOrNull() ?: -1L
        return when (path.drop(1).take(2).joinToString("/")) {
            "accounts/send_otp_request" -> sendOtp(body.str("phone_number"))
            "accounts/verify_otp" -> verifyOtp(body.long("otp_id"), body.str("otp_code"))
            "accounts/create" -> createAccount(body)
            "accounts/simple_login" -> accounts.find { it.username == body.str("username") && it.password == body.str("password") }
                ?.let { ok("id" to it.id) } ?: refused("نام کاربری یا رمز عبور اشتباه است.")
            "accounts/user_info" -> accounts.find { it.id == body.long("user_id") }?.let {
                it.firstName = body.str("first_name")
                it.lastName = body.str("last_name")
                it.profile = body
                ok()
            } ?: refused("کاربر پیدا نشد.")
            "translator/register_request" -> Request(newId(), body.long("applicant"), body).let {
                requests += it
                ok("request_id" to it.id)
            }
            "translator/update_request" -> requests.find { it.id == id && it.applicant == body.long("applicant") && it.state == "pending" }
                ?.let { it.body = body; ok("request_id" to it.id) } ?: refused("درخواست قابل ویرایش نیست.")
            "translator/user_history" -> ok("data" to requests.filter { it.applicant == id }.map(::summary))
            "translator/translator_history" ->
                ok("data" to requests.filter { it.state == "pending" || it.translator == id }.map(::summary))
            "translator/get_request_full_info" -> requests.find { it.id == id }?.let { ok("data" to fullInfo(it)) }
                ?: refused("درخواست پیدا نشد.")
            "translator/accept_request" -> act(body) { it.state == "pending" && isTranslator(body.long("user_id")) }
                ?.let { it.state = "accepted"; it.translator = body.long("user_id"); mapOf("ret_val" to "OK") }
                ?: mapOf("ret_val" to "ERROR")
            "translator/translator_cancel_request" -> act(body) { it.state == "accepted" && it.translator == body.long("user_id") }
                ?.let { it.state = "cancel"; mapOf("ret_val" to "OK") } ?: mapOf("ret_val" to "ERROR")
            "translator/user_cancel_request" ->
                act(body) { it.applicant == body.long("user_id") && (it.state == "pending" || it.state == "accepted") }
                    ?.let { it.state = "cancel"; mapOf("ret_val" to "OK") } ?: mapOf("ret_val" to "ERROR")
            "urgent_operator/register" -> Urgent(newId(), body).let {
                urgents += it
                ok("request_id" to it.id)
            }
            "urgent_operator/send_message" -> urgents.find { it.id == body.long("request_id") }?.let {
                val message = UrgentMessage(newId(), it.id, body.str("source"), body.str("message"), body.str("datetime"))
                it.messages += message
                ok("message_id" to message.id)
            } ?: refused("فوریت پیدا نشد.")
            // The app polls for the operator's replies; its own messages it already shows.
            "urgent_operator/get_message" -> urgents.find { it.id == id }?.let { urgent ->
                val after = path.getOrNull(4)?.toLongOrNull() ?: 0L
                ok("state" to "open", "data" to urgent.messages.filter { it.id > after && it.source == "opr" }.map {
                    mapOf("id" to it.id, "request_id" to it.requestId, "source" to it.source, "message" to it.message, "datetime" to it.datetime)
                })
            } ?: refused("فوریت پیدا نشد.")
            else -> if (path.joinToString("/") == "v5/reverse") reverse(query) else null
        }
    }

    private fun sendOtp(phone: String): Any {
        if (phone.isBlank()) return refused("شماره تلفن را وارد کنید.") + ("bypass_otp" to false)
        val code = if (bypassOtp) "988298" else "%06d".format(random.nextInt(1_000_000))
        val otpId = newId()
        otps[otpId] = Otp(phone, code)
        println("stub SMS to $phone: code $code (otp_id $otpId)")
        return ok("otp_id" to otpId, "bypass_otp" to bypassOtp)
    }

    private fun verifyOtp(otpId: Long, code: String): Any {
        val otp = otps[otpId] ?: return refused("کد منقضی شده است.")
        if (otp.code != code) return refused("کد وارد شده اشتباه است.")
        otp.verified = true
        return ok()
    }

    private fun createAccount(body: JsonObject): Any {
        val otp = otps[body.long("otp_id")]
        val username = body.str("username")
        if (otp == null || !otp.verified || otp.phone != username) return refused("شماره تأیید نشده است.") + ("user_id" to null)
        if (body.str("password") != body.str("confirm_password")) return refused("رمزها یکسان نیستند.") + ("user_id" to null)
        val account = accounts.find { it.username == username }
            ?: Account(newId(), username, body.str("password"), "deaf_user").also { accounts += it }
        return ok("user_id" to account.id)
    }

    private fun isTranslator(userId: Long) = accounts.any { it.id == userId && it.role == "translator" }

    private fun act(body: JsonObject, allowed: (Request) -> Boolean) =
        requests.find { it.id == body.long("request_id") }?.takeIf(allowed)

    private fun summary(request: Request) = mapOf(
        "id" to request.id,
        "date" to request.body.str("date"),
        "time" to request.body.str("time"),
        "duration" to request.body.get("duration")?.asFloat,
        "address" to request.body.str("address"),
        "state" to request.state
    )

    private fun fullInfo(request: Request): Map<String, Any?> {
        val translator = accounts.find { it.id == request.translator }
        return summary(request) + mapOf(
            "location" to request.body.str("location"),
            "comment" to request.body.str("comment"),
            "translator_info" to (translator != null),
            "translator_gender" to (translator?.gender ?: ""),
            "translator_first_name" to (translator?.firstName ?: ""),
            "translator_last_name" to (translator?.lastName ?: ""),
            "translator_phone_number" to (translator?.phone ?: "")
        )
    }

    /** The nearest place of the data file, by squared degrees. */
    private fun reverse(query: String?): Any {
        val params = query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val lat = params["lat"]?.toDoubleOrNull() ?: return mapOf("status" to "INVALID_REQUEST")
        val lng = params["lng"]?.toDoubleOrNull() ?: return mapOf("status" to "INVALID_REQUEST")
        // Neshan's reverse geocoding resolves a point against its own map data. This stub only
        // returns the address of the nearest row of places.csv, so any point, however far away,
        // gets one of those addresses.
        val nearest = places.minBy { (pLat, pLng) ->
            (pLat.toDouble() - lat).let { it * it } + (pLng.toDouble() - lng).let { it * it }
        }
        return mapOf("status" to "OK", "formatted_address" to nearest[2])
    }
}

/** Starts the stub server: `main [port] [bypass]`. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8000, args.getOrNull(1) == "bypass").start()
    println("Neeyan stub server at ${server.baseUrl}")
}
