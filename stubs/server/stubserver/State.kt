// Replacement for the app's unavailable backend (API + push): the per-instance state (seed content
// loaded from /seed.json, accounts, tokens, SMS codes, likes, comments, visits, positions, groups,
// chat) and the routing of /api/<path> to the endpoint handlers.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Random

class Account(val uid: String, var phone: String, var password: String, var nickname: String,
              var avatar: String = "", val openid: String = "", val from: String = "") {
    var sex = ""
    var province = ""
    var birthday = ""
}

class Comment(val id: Int, val uid: String, val type: String, val target: String, val text: String, val time: LocalDateTime)
class Visit(val uid: String, val exhibitId: Int, val time: LocalDateTime)
class Position(val lng: Double, val lat: Double, val mapId: Int)
class Group(val id: Int, val number: String, val name: String, val members: MutableList<String> = mutableListOf())
class ChatMsg(val from: String, val to: String, val type: Int, val content: String, val duration: String, var read: Boolean = false)

typealias Handler = (Req) -> Any

class State(val server: MuseumServer) {
    val random = Random()
    val seed: JsonObject = MuseumServer::class.java.getResourceAsStream("/seed.json")!!.reader(Charsets.UTF_8)
        .use { JsonParser.parseReader(it).asJsonObject }

    val accounts = mutableListOf<Account>()
    val tokens = HashMap<String, String>()          // api_token -> uid
    val smsCodes = HashMap<String, String>()        // "phone|is_register" -> code
    val likes = LinkedHashMap<String, LocalDateTime>() // "uid|type|id" -> when
    val likeCounts = HashMap<String, Int>()         // "type|id" -> likes given here
    val comments = mutableListOf<Comment>()
    val visits = mutableListOf<Visit>()
    val looks = HashMap<Int, Int>()                 // exhibit id -> visits counted here (with anonymous ones)
    val devices = LinkedHashSet<String>()
    val positions = HashMap<String, Position>()     // uid -> last position
    val devicePositions = HashMap<String, Position>() // deviceno -> last position
    val feedback = mutableListOf<Map<String, String>>()
    val groups = mutableListOf<Group>()
    val chat = mutableListOf<ChatMsg>()
    private var seq = 0
    fun nextId() = ++seq

    private val routes: Map<String, Handler> = museumRoutes() + gatewayRoutes()

    fun call(req: Req): Any {
        val h = routes["${req.method} ${req.path}"] ?: throw ApiError("0", "No such endpoint: ${req.method} /api/${req.path}")
        return h(req)
    }

    // ------------------------------------------------------------ accounts and tokens

    fun account(uid: String) = accounts.firstOrNull { it.uid == uid }

    /** The account of a required api_token: "405" when missing or unknown. */
    fun user(req: Req): Account =
        tokens[req.s("api_token").trim()]?.let { account(it) } ?: throw ApiError("405", "Login expired, please log in again")

    /** The account of an optional api_token (null when missing or unknown). */
    fun userOrNull(req: Req): Account? = tokens[req.s("api_token").trim()]?.let { account(it) }

    /** The account behind a companion user_number: "405" when unknown. */
    fun member(userNumber: String): Account =
        account(userNumber.trim()) ?: throw ApiError("405", "Unknown user, please log in again")

    fun newAccount(phone: String, password: String, nickname: String, avatar: String = "", openid: String = "", from: String = ""): Account {
        val acc = Account((10000 + accounts.size + 1).toString(), phone, password, nickname, avatar, openid, from)
        accounts += acc
        return acc
    }

    fun issueToken(acc: Account): String {
        val token = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
        tokens[token] = acc.uid
        return token
    }

    fun userBean(acc: Account, token: String) = mapOf(
        "uid" to acc.uid, "username" to (acc.phone.ifEmpty { acc.nickname }), "sex" to acc.sex, "province" to acc.province,
        "birthday" to acc.birthday, "phone" to acc.phone, "api_token" to token, "nickname" to acc.nickname, "avatar" to acc.avatar)

    // ------------------------------------------------------------ seed access

    fun list(key: String): List<JsonObject> = seed.getAsJsonArray(key).map { it.asJsonObject }

    fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
    fun JsonObject.int(key: String): Int = get(key)?.asInt ?: 0
    fun JsonObject.dbl(key: String): Double = get(key)?.asDouble ?: 0.0
    fun JsonObject.strings(key: String): List<String> = getAsJsonArray(key)?.map(JsonElement::getAsString) ?: emptyList()
    /** A text field in the request's language: the "_en" variant for language 2 when the seed has one. */
    fun JsonObject.tr(key: String, lang: Int): String = if (lang == 2 && has(key + "_en")) str(key + "_en") else str(key)

    fun <T> List<T>.page(req: Req): List<T> = drop(req.skip).take(req.take)

    /** The outdoor map (type 1) whose bounds hold the point, or 0. */
    fun outdoorMapAt(lng: Double, lat: Double): Int = list("maps").firstOrNull {
        it.int("type") == 1 && lng >= it.dbl("left_top_lng") && lng <= it.dbl("right_foot_lng") &&
            lat <= it.dbl("left_top_lat") && lat >= it.dbl("right_foot_lat")
    }?.int("map_id") ?: 0

    // ------------------------------------------------------------ time

    fun now(): LocalDateTime = LocalDateTime.now()
    fun LocalDateTime.day(): String = format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    fun LocalDateTime.stamp(): String = format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    /** Items (newest first) grouped by day: [{"date":..., "list":[...]}]. */
    fun <T> byDate(items: List<T>, time: (T) -> LocalDateTime, view: (T) -> Any): List<Map<String, Any>> =
        items.groupBy { time(it).day() }.map { (d, l) -> mapOf("date" to d, "list" to l.map(view)) }

    // ------------------------------------------------------------ intro pages

    fun introHtml(req: Req): String? {
        val page = list("intro").firstOrNull { it.int("id") == req.i("intro_id") } ?: return null
        val title = page.tr("title", req.lang)
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<title>$title</title></head><body><h3>$title</h3>${page.tr("html", req.lang)}</body></html>"
    }
}
