// Replacement for the app's unavailable backend (API + push): the museum API endpoints of HttpApi.kt
// (maps, exhibits, exhibitions, news, health items, accounts, likes, comments, visits, positions).
package stubserver

import com.google.gson.JsonObject

internal fun State.museumRoutes(): Map<String, Handler> {
    val maps = list("maps")
    val exhibits = list("exhibits")
    val exhibitions = list("exhibitions")
    fun exhibit(id: String) = exhibits.firstOrNull { it.str("id") == id.trim() }
    fun mapOfId(id: Int) = maps.firstOrNull { it.int("map_id") == id }
    fun exhibitionName(e: JsonObject, lang: Int) =
        exhibitions.firstOrNull { it.str("id") == e.str("exhibition_id") }?.tr("name", lang) ?: ""

    // Pictures of an exhibit follow one path scheme below /uploads/exhibit/<id>/.
    fun pic(e: JsonObject, name: String) = "/uploads/exhibit/${e.str("id")}/$name"
    fun imgs(e: JsonObject) = listOf(pic(e, "1.jpg"), pic(e, "2.jpg"))
    fun isLiked(uid: String?, type: String, id: String) = uid != null && likes.containsKey("$uid|$type|$id")
    fun likeNum(e: JsonObject) = e.int("like_num") + (likeCounts["1|${e.str("id")}"] ?: 0)
    fun lookNum(e: JsonObject) = e.int("look_num") + (looks[e.int("id")] ?: 0)

    /** tasly.bean.Exhibit (POI groups, search). The indoor map plays its audio as given: the full address on its file host. */
    fun fullExhibit(e: JsonObject, lang: Int, uid: String?): Map<String, Any> {
        val map = mapOfId(e.int("map_id"))
        val audio = e.tr("audio", lang).let { if (it.isEmpty()) it else "http://guide-app.example$it" }
        return mapOf(
            "exhibit_id" to e.int("id"), "exhibit_name" to e.tr("name", lang), "exhibit_icon1" to pic(e, "icon1.png"),
            "exhibit_list_app" to pic(e, "list.jpg"), "map_id" to e.int("map_id"), "x" to e.dbl("x"), "y" to e.dbl("y"),
            "content" to e.tr("content", lang), "timelong" to e.str("audiotime"), "audiotime" to e.str("audiotime"),
            "audio" to audio, "map_width" to (map?.int("width") ?: 0), "map_height" to (map?.int("height") ?: 0),
            "exhibit_imgs" to imgs(e), "content_url" to "/h5/exhibit/${e.str("id")}.html",
            "share_url" to "/h5/exhibit/${e.str("id")}/share.html", "is_like" to if (isLiked(uid, "1", e.str("id"))) 1 else 0,
            "is_collection" to 0, "desc" to e.tr("content", lang), "exhibition_name" to exhibitionName(e, lang),
            "list_img" to pic(e, "list.jpg"), "exhibit_list_img" to pic(e, "list.jpg"), "auto_string" to e.str("autonum"))
    }

    /** tsl.bean.ExhibitBean (exhibit lists). */
    fun exhibitBean(e: JsonObject, lang: Int, uid: String?) = mapOf(
        "exhibit_list_img" to pic(e, "list.jpg"), "exhibit_id" to e.str("id"), "exhibit_name" to e.tr("name", lang),
        "exhibit_content" to e.tr("content", lang), "look_num" to lookNum(e).toString(), "like_num" to likeNum(e).toString(),
        "is_like" to if (isLiked(uid, "1", e.str("id"))) "1" else "0", "is_collection" to "0")

    fun infoBean(o: JsonObject, lang: Int) = mapOf("id" to o.str("id"), "title" to o.tr("title", lang), "img" to o.str("img"),
        "content_url" to o.str("content_url"), "date" to o.str("date"))

    fun detailBean(o: JsonObject?, lang: Int) = o?.let {
        mapOf("title" to it.tr("title", lang), "img" to it.str("img"), "third_url" to it.str("third_url"),
            "content" to it.tr("content", lang), "content_url" to it.str("content_url"))
    } ?: throw ApiError("0", "Not found")

    fun landscape(o: JsonObject, lang: Int) = mapOf("exhibition_name" to o.tr("name", lang),
        "exhibition_subtitle" to o.tr("subtitle", lang), "exhibition_img" to o.str("img"), "exhibition_id" to o.str("id"))

    fun recordPosition(req: Req, p: Position) {
        userOrNull(req)?.let { positions[it.uid] = p }
        req.s("deviceno").takeIf { it.isNotBlank() }?.let { devicePositions[it] = p }
    }

    fun checkCode(phone: String, purpose: String, code: String) {
        if (code.isBlank() || smsCodes["$phone|$purpose"] != code.trim()) throw ApiError("0", "Wrong SMS code")
        smsCodes.remove("$phone|$purpose")
    }

    fun checkPassword(password: String) {
        if (password.length < 6) throw ApiError("0", "The password needs at least 6 characters")
    }

    return mapOf(
        // ---------------------------------------------------------------- maps
        "GET map_list" to { r ->
            maps.filter { (r.i("type") == 0 || it.int("type") == r.i("type")) && (r.i("floor_id") == 0 || it.int("floor_id") == r.i("floor_id")) }
                .map {
                    mapOf("map_id" to it.int("map_id"), "floor_id" to it.int("floor_id"), "width" to it.int("width"),
                        "height" to it.int("height"), "map_name" to it.tr("map_name", r.lang),
                        "left_top_lng" to it.dbl("left_top_lng"), "left_top_lat" to it.dbl("left_top_lat"),
                        "right_foot_lng" to it.dbl("right_foot_lng"), "right_foot_lat" to it.dbl("right_foot_lat"),
                        "map_path" to it.str("map_path"))
                }
        },
        "GET map_autonum" to { r ->
            val uid = userOrNull(r)?.uid
            list("pois").filter { p ->
                (r.i("map_id") == 0 || p.int("map_id") == r.i("map_id")) &&
                    (r.i("type") == 0 || mapOfId(p.int("map_id"))?.int("type") == r.i("type"))
            }.map { p ->
                val group = p.strings("exhibits").mapNotNull { exhibit(it) }
                mapOf("autonum" to p.int("autonum"), "mx_and" to p.int("mx_and"), "exhibit_count" to group.size,
                    "x" to p.dbl("x"), "y" to p.dbl("y"), "exhibit" to group.map { fullExhibit(it, r.lang, uid) })
            }
        },
        "GET map_exhibit" to { r ->
            exhibits.filter { r.i("map_id") == 0 || it.int("map_id") == r.i("map_id") }.map { e ->
                mapOf("exhibit_id" to e.int("id"), "exhibit_name" to e.tr("name", r.lang), "exhibit_icon1" to pic(e, "icon1.png"),
                    "exhibit_icon2" to pic(e, "icon2.png"), "exhibit_icon3" to pic(e, "icon3.png"), "map_id" to e.int("map_id"),
                    "x" to e.dbl("x"), "y" to e.dbl("y"), "range" to e.dbl("range"), "map_point_lng" to e.dbl("lng"),
                    "map_point_lat" to e.dbl("lat"), "auto_string" to e.str("autonum"), "audio" to e.tr("audio", r.lang),
                    "auto_list" to listOf(mapOf("autonum" to e.int("autonum"), "mx_and" to e.int("mx_and"))))
            }
        },
        "GET map_service_point" to { r ->
            list("service_points").filter { it.int("map_id") == r.i("map_id") }.map {
                mapOf("map_id" to it.int("map_id"), "x" to it.dbl("x"), "y" to it.dbl("y"), "map_point_lng" to it.str("lng"),
                    "map_point_lat" to it.str("lat"), "img" to it.str("img"))
            }
        },
        "GET road_list" to { r ->
            list("routes").filter { it.int("map_id") == r.i("map_id") }.map {
                mapOf("road_id" to it.int("road_id"), "road_name" to it.tr("road_name", r.lang), "content" to it.tr("content", r.lang),
                    "road_img" to it.str("road_img"))
            }
        },
        "GET getbuilding" to { _ -> mapOf("build_url" to seed.str("building_url")) },
        "GET getfull" to { _ -> mapOf("url" to seed.str("full_url")) },
        "GET tou_list" to { r ->
            list("near").page(r).map {
                mapOf("id" to it.int("id"), "title" to it.tr("title", r.lang), "img" to it.str("img"), "date" to it.str("date"),
                    "content_url" to it.str("content_url"))
            }
        },

        // ---------------------------------------------------------------- exhibits and exhibitions
        "GET exhibit_info" to { r ->
            val e = exhibit(r.s("exhibit_id")) ?: throw ApiError("0", "No such exhibit")
            val uid = userOrNull(r)?.uid
            mapOf("exhibit_name" to e.tr("name", r.lang), "exhibit_imgs" to imgs(e), "exhibit_id" to e.str("id"),
                "audio" to e.tr("audio", r.lang), "content_url" to "/h5/exhibit/${e.str("id")}.html",
                "share_url" to "/h5/exhibit/${e.str("id")}/share.html", "wenda_url" to "/h5/exhibit/${e.str("id")}/qa.html",
                "is_like" to if (isLiked(uid, "1", e.str("id"))) "1" else "0", "is_collection" to "0",
                "like_num" to likeNum(e).toString())
        },
        "GET exhibit_list" to { r ->
            val uid = userOrNull(r)?.uid
            val id = r.s("exhibition_id").trim()
            exhibits.filter { id.isEmpty() || id == "0" || it.str("exhibition_id") == id }.page(r).map { exhibitBean(it, r.lang, uid) }
        },
        "GET exhibition_list" to { r ->
            mapOf("temporary" to exhibitions.filter { it.str("kind") == "temporary" }.map { landscape(it, r.lang) },
                "theme" to exhibitions.filter { it.str("kind") != "temporary" }.map { landscape(it, r.lang) })
        },
        "GET exhibition_info" to { r ->
            val o = exhibitions.firstOrNull { it.str("id") == r.s("exhibition_id").trim() } ?: throw ApiError("0", "No such exhibition")
            mapOf("exhibition_info" to mapOf("exhibition_name" to o.tr("name", r.lang), "exhibition_subtitle" to o.tr("subtitle", r.lang),
                "exhibition_id" to o.str("id"), "floor" to o.str("floor"), "exhibition_share_url" to o.str("share_url"),
                "exhibition_imgs" to o.strings("imgs")))
        },
        "GET exhibit_product_search" to { r ->
            val k = r.s("keyword").trim()
            if (k.isEmpty()) throw ApiError("0", "Please enter a keyword")
            fun hit(o: JsonObject, key: String) = o.str(key).contains(k, true) || o.str(key + "_en").contains(k, true)
            val uid = userOrNull(r)?.uid
            mapOf("exhibit" to exhibits.filter { hit(it, "name") }.map { fullExhibit(it, r.lang, uid) },
                "product" to list("products").filter { hit(it, "title") }.map {
                    mapOf("id" to it.int("id"), "title" to it.tr("title", r.lang), "content" to it.tr("content", r.lang),
                        "img" to it.str("img"), "third_url" to it.str("third_url"), "content_url" to it.str("content_url"),
                        "is_cf" to it.str("is_cf"))
                })
        },
        "GET do_like" to { r ->
            val acc = user(r)
            val type = r.s("type").trim().ifEmpty { "1" }
            val id = r.s("exhibit_id").trim()
            if (type == "1" && exhibit(id) == null) throw ApiError("0", "No such exhibit")
            val key = "${acc.uid}|$type|$id"
            val liked = if (likes.remove(key) != null) false else { likes[key] = now(); true }
            likeCounts["$type|$id"] = (likeCounts["$type|$id"] ?: 0) + if (liked) 1 else -1
            mapOf("is_like" to if (liked) "1" else "0", "like_num" to (exhibit(id)?.let { likeNum(it) } ?: likeCounts["$type|$id"]).toString())
        },
        "GET visit_exhibit" to { r ->
            val e = exhibit(r.s("exhibit_id")) ?: throw ApiError("0", "No such exhibit")
            looks[e.int("id")] = (looks[e.int("id")] ?: 0) + 1
            userOrNull(r)?.let { visits += Visit(it.uid, e.int("id"), now()) }
            lookNum(e)
        },
        "POST exhibit_comment" to { r ->
            val acc = user(r)
            val text = r.s("comment").trim()
            if (text.isEmpty()) throw ApiError("0", "Please write a comment")
            val type = r.s("type").trim()
            val target = if (type == "1") r.s("exhibition_id").trim() else r.s("exhibit_id").trim()
            val known = if (type == "1") exhibitions.any { it.str("id") == target } else exhibit(target) != null
            if (!known) throw ApiError("0", "Nothing to comment on")
            val c = Comment(nextId(), acc.uid, type, target, text, now())
            comments += c
            c.id
        },
        "GET comment_list" to { r ->
            comments.filter { it.type == r.s("type").trim() && it.target == r.s("ex_id").trim() }.reversed().page(r).map { c ->
                val a = account(c.uid)
                mapOf("avatar" to (a?.avatar ?: ""), "nickname" to (a?.nickname ?: ""), "datetime" to c.time.stamp(),
                    "comment" to c.text, "is_like" to "0", "comment_id" to c.id.toString())
            }
        },

        // ---------------------------------------------------------------- information and health
        "GET getbanner" to { r ->
            list("banners").filter { it.str("type") == r.s("type").trim() }.map {
                mapOf("img" to it.str("img"), "content_url" to it.str("content_url"), "cid" to it.str("cid"), "selectclass" to it.str("selectclass"))
            }
        },
        "GET info_list" to { r -> list("news").page(r).map { infoBean(it, r.lang) } },
        "GET act_list" to { r -> list("activities").page(r).map { infoBean(it, r.lang) } },
        "GET info_detail" to { r -> detailBean(list("news").firstOrNull { it.str("id") == r.s("id").trim() }, r.lang) },
        "GET act_detail" to { r -> detailBean(list("activities").firstOrNull { it.str("id") == r.s("id").trim() }, r.lang) },
        "GET pro_list" to { r ->
            list("products").filter { r.i("type") == 0 || it.int("type") == r.i("type") }.page(r).map {
                mapOf("id" to it.str("id"), "title" to it.tr("title", r.lang), "content" to it.tr("content", r.lang), "img" to it.str("img"),
                    "content_url" to it.str("content_url"), "is_cf" to it.str("is_cf"), "type" to it.str("type"))
            }
        },
        "GET pro_detail" to { r ->
            val p = list("products").firstOrNull { it.str("id") == r.s("id").trim() } ?: throw ApiError("0", "No such item")
            mapOf("title" to p.tr("title", r.lang), "imgs" to p.str("imgs"), "is_cf" to p.str("is_cf"),
                "third_url" to p.str("third_url"), "content" to p.tr("content", r.lang))
        },
        "GET question/question_list" to { r ->
            list("questionnaires").map { mapOf("title" to it.tr("title", r.lang), "description" to it.tr("description", r.lang), "url" to it.str("url")) }
        },
        "GET question/question_count" to { _ -> list("questionnaires").size },
        "GET check_version" to { r ->
            val v = seed.getAsJsonObject("app_version")
            mapOf("version_name" to v.str("version_name"), "download_url" to v.str("download_url"),
                "description" to v.tr("description", r.lang))
        },

        // ---------------------------------------------------------------- device and positions
        "GET request_deviceno" to { _ ->
            var no: String
            do { no = "D" + System.currentTimeMillis().toString(36).uppercase() + (1000 + random.nextInt(9000)) } while (!devices.add(no))
            no
        },
        "POST positions" to { r ->
            val num = r.s("auto_num").trim()
            val e = exhibits.firstOrNull { it.str("autonum") == num } ?: throw ApiError("0", "Unknown beacon number")
            val p = Position(e.dbl("lng"), e.dbl("lat"), outdoorMapAt(e.dbl("lng"), e.dbl("lat")))
            recordPosition(r, p)
            p.mapId
        },
        "POST positions_gps" to { r ->
            val lng = r.s("lng").trim().toDoubleOrNull()
            val lat = r.s("lat").trim().toDoubleOrNull()
            if (lng == null || lat == null) throw ApiError("0", "Invalid position")
            val p = Position(lng, lat, outdoorMapAt(lng, lat))
            recordPosition(r, p)
            p.mapId
        },
        "POST feedback/feedback_save" to { r ->
            val text = r.s("content").trim()
            if (text.isEmpty()) throw ApiError("0", "Please write your feedback")
            feedback += mapOf("uid" to (userOrNull(r)?.uid ?: ""), "phone" to r.s("phone"), "img" to r.s("img"), "content" to text,
                "time" to now().stamp())
            println("Feedback #${feedback.size} from ${r.s("phone").ifBlank { "anonymous" }}: $text")
            feedback.size
        },

        // ---------------------------------------------------------------- accounts
        "POST send_sms" to { r ->
            val phone = r.s("phone").trim()
            val purpose = r.s("is_register").trim()
            if (!Regex("1\\d{10}").matches(phone)) throw ApiError("0", "Invalid phone number")
            val registered = accounts.any { it.phone == phone }
            when (purpose) {
                "1" -> if (registered) throw ApiError("0", "This phone number is already registered")
                "2" -> if (!registered) throw ApiError("0", "This phone number is not registered")
                else -> throw ApiError("0", "Unknown purpose")
            }
            val code = String.format("%06d", random.nextInt(1000000))
            smsCodes["$phone|$purpose"] = code
            println("SMS code for $phone (${if (purpose == "1") "register" else "reset password"}): $code")
            "sent"
        },
        "POST users/register" to { r ->
            val phone = r.s("phone").trim()
            if (accounts.any { it.phone == phone }) throw ApiError("0", "This phone number is already registered")
            checkPassword(r.s("password"))
            checkCode(phone, "1", r.s("smscode"))
            val acc = newAccount(phone, r.s("password"), "用户" + phone.takeLast(4))
            userBean(acc, issueToken(acc))
        },
        "POST users/password" to { r ->
            val acc = accounts.firstOrNull { it.phone == r.s("phone").trim() } ?: throw ApiError("0", "This phone number is not registered")
            if (r.s("password") != r.s("password_confirmation")) throw ApiError("0", "The passwords do not match")
            checkPassword(r.s("password"))
            checkCode(acc.phone, "2", r.s("smscode"))
            acc.password = r.s("password")
            userBean(acc, "")
        },
        "POST users/login" to { r ->
            val acc = accounts.firstOrNull { it.phone == r.s("phone").trim() && it.phone.isNotEmpty() }
                ?: throw ApiError("0", "This phone number is not registered")
            if (acc.password != r.s("password")) throw ApiError("0", "Wrong password")
            userBean(acc, issueToken(acc))
        },
        "POST users/register_bind" to { r ->
            val openid = r.s("openid").trim()
            val from = r.s("b_from").trim()
            if (openid.isEmpty()) throw ApiError("0", "Missing openid")
            val acc = accounts.firstOrNull { it.openid == openid && it.from == from }
                ?: newAccount("", "", r.s("b_nickname").ifBlank { "用户" + openid.takeLast(4) }, r.s("b_avatar"), openid, from)
            userBean(acc, issueToken(acc))
        },
        "GET users/info" to { r ->
            val a = user(r)
            mapOf("uid" to a.uid, "phone" to a.phone, "nickname" to a.nickname, "avatar" to a.avatar, "sex" to a.sex,
                "province" to a.province, "birthday" to a.birthday, "comment_count" to comments.count { it.uid == a.uid },
                "like_count" to likes.keys.count { it.startsWith(a.uid + "|") })
        },
        "POST users/nickname" to { r -> user(r).run { nickname = r.need("nickname", "Please enter a nickname"); nickname } },
        "POST users/sex" to { r ->
            val a = user(r)
            a.sex = r.s("sex").trim().takeIf { it == "1" || it == "2" } ?: throw ApiError("0", "Invalid sex")
            a.sex
        },
        "POST users/birthday" to { r -> user(r).run { birthday = r.need("birthday", "Please choose a birthday"); birthday } },
        "POST users/province" to { r -> user(r).run { province = r.need("province", "Please choose an address"); province } },
        "POST users/avatar" to { r ->
            val a = user(r)
            val up = r.files["avatar"] ?: throw ApiError("0", "No picture uploaded")
            a.avatar = server.saveUpload("avatar-${a.uid}", up)
            a.avatar
        },

        // ---------------------------------------------------------------- the account's own lists
        "GET my_liked" to { r ->
            val a = user(r)
            val mine = likes.entries.filter { it.key.startsWith(a.uid + "|1|") }.reversed()
                .mapNotNull { en -> exhibit(en.key.substringAfterLast('|'))?.let { it to en.value } }.page(r)
            byDate(mine, { it.second }) { (e, t) ->
                mapOf("exhibit_name" to e.tr("name", r.lang), "exhibit_id" to e.int("id"), "like_num" to likeNum(e).toString(),
                    "exhibit_img" to pic(e, "list.jpg"), "datetime" to t.stamp())
            }
        },
        "GET my_comment" to { r ->
            val a = user(r)
            val mine = comments.filter { it.uid == a.uid && it.type != "1" }.reversed()
                .mapNotNull { c -> exhibit(c.target)?.let { it to c } }.page(r)
            mapOf("exhibit" to byDate(mine, { it.second.time }) { (e, c) ->
                mapOf("exhibit_name" to e.tr("name", r.lang), "exhibit_content" to e.tr("content", r.lang), "exhibit_id" to e.int("id"),
                    "exhibit_img" to pic(e, "list.jpg"), "datetime" to c.time.stamp(), "comment" to c.text, "comment_id" to c.id)
            })
        },
        "GET my_looked" to { r ->
            val a = user(r)
            val mine = visits.filter { it.uid == a.uid }.reversed().mapNotNull { v -> exhibit(v.exhibitId.toString())?.let { it to v } }.page(r)
            byDate(mine, { it.second.time }) { (e, v) ->
                mapOf("datetime" to v.time.stamp(), "exhibit_name" to e.tr("name", r.lang), "exhibit_img" to pic(e, "list.jpg"),
                    "exhibit_id" to e.int("id"), "exhibition_name" to exhibitionName(e, r.lang),
                    "floor" to (mapOfId(e.int("map_id"))?.tr("map_name", r.lang) ?: ""))
            }
        }
    )
}

/** The trimmed value of a required parameter; a blank one is refused with [msg]. */
private fun Req.need(key: String, msg: String) = s(key).trim().ifEmpty { throw ApiError("0", msg) }
