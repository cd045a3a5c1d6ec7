// Replacement for the app's unavailable backend (API + push): the companion endpoints under
// gateway/ (push binding, groups, chat, member positions), shared by HttpApi.kt and CompanionApi.kt.
package stubserver

internal fun State.gatewayRoutes(): Map<String, Handler> {
    fun groupOf(uid: String) = groups.firstOrNull { uid in it.members }
    fun groupInfo(g: Group?) = mapOf("group_id" to (g?.id?.toString() ?: ""), "group_number" to (g?.number ?: ""), "name" to (g?.name ?: ""))

    fun groupBean(g: Group, viewer: String) = mapOf("group_info" to groupInfo(g), "user_list" to g.members.mapNotNull { account(it) }.map { a ->
        val unread = chat.any { it.from == a.uid && it.to == viewer && !it.read }
        mapOf("avatar" to a.avatar, "nickname" to a.nickname, "user_number" to a.uid, "is_read" to if (unread) "0" else "1")
    })

    /** Tells every member (and whoever just left) that the group's membership changed. */
    fun membershipChanged(g: Group, who: Account, joined: Boolean) {
        val content = "{\"group_number\":\"${g.number}\",\"user_number\":\"${who.uid}\",\"action\":\"${if (joined) "join" else "exit"}\"}"
        (g.members + who.uid).distinct().forEach { server.pushTo(it, "3", content) }
    }

    fun leave(a: Account, g: Group) {
        g.members.remove(a.uid)
        if (g.members.isEmpty()) groups.remove(g)
        membershipChanged(g, a, false)
    }

    fun sendChat(from: Account, to: Account, type: Int, content: String, duration: String) {
        chat += ChatMsg(from.uid, to.uid, type, content, duration)
        val note = "{\"from_user_number\":\"${from.uid}\",\"send_type\":$type}"
        server.pushTo(to.uid, type.toString(), note)
    }

    return mapOf(
        "GET gateway/bind" to { r ->
            val a = member(r.s("user_number"))
            val c = server.pushClient(r.s("client_id").trim()) ?: throw ApiError("0", "Unknown client_id")
            c.uid = a.uid
            "bound"
        },
        "GET gateway/getGroupList" to { r -> groupInfo(groupOf(member(r.s("user_number")).uid)) },
        "GET gateway/create_group" to { r ->
            val a = member(r.s("user_number"))
            val name = r.s("group_name").trim()
            if (name.isEmpty()) throw ApiError("0", "Please enter a group name")
            if (groupOf(a.uid) != null) throw ApiError("0", "You are already in a group")
            var number: String
            do { number = (100000 + random.nextInt(900000)).toString() } while (groups.any { it.number == number })
            val g = Group(nextId(), number, name, mutableListOf(a.uid))
            groups += g
            groupBean(g, a.uid)
        },
        "GET gateway/join_group" to { r ->
            val a = member(r.s("user_number"))
            val g = groups.firstOrNull { it.number == r.s("group_number").trim() } ?: throw ApiError("0", "No such group")
            if (a.uid !in g.members) {
                groupOf(a.uid)?.let { leave(a, it) }
                g.members += a.uid
                membershipChanged(g, a, true)
            }
            groupBean(g, a.uid)
        },
        "GET gateway/exit_group" to { r ->
            val a = member(r.s("user_number"))
            val g = groups.firstOrNull { it.number == r.s("group_number").trim() && a.uid in it.members }
                ?: throw ApiError("0", "You are not in this group")
            leave(a, g)
            "left"
        },
        "GET gateway/users_list" to { r ->
            val a = member(r.s("user_number"))
            val g = groups.firstOrNull { it.number == r.s("group_number").trim() && a.uid in it.members }
                ?: throw ApiError("0", "You are not in this group")
            groupBean(g, a.uid)
        },
        "POST gateway/send_msg" to { r ->
            val from = member(r.s("from_user_number"))
            val to = account(r.s("to_user_number").trim()) ?: throw ApiError("0", "No such user")
            val text = r.s("content")
            if (text.isBlank()) throw ApiError("0", "Cannot send an empty message")
            sendChat(from, to, 1, text, "")
            "sent"
        },
        "POST gateway/upload_audio" to { r ->
            val from = member(r.s("from_user_number"))
            val to = account(r.s("to_user_number").trim()) ?: throw ApiError("0", "No such user")
            val up = r.files["chat_audio"] ?: throw ApiError("0", "No voice uploaded")
            // AMR-NB at 12.2 kbit/s: 32-byte frames of 20 ms after the 6-byte header.
            val amr = up.bytes.size > 6 && String(up.bytes, 0, 6, Charsets.US_ASCII) == "#!AMR\n"
            val duration = if (amr) maxOf(1, (up.bytes.size - 6) / 1600).toString() else ""
            sendChat(from, to, 2, server.saveUpload("voice-${from.uid}", up), duration)
            "sent"
        },
        "GET gateway/chat_message" to { r ->
            val me = member(r.s("from_user_number"))
            val other = account(r.s("to_user_number").trim()) ?: throw ApiError("0", "No such user")
            val talk = chat.filter { (it.from == me.uid && it.to == other.uid) || (it.from == other.uid && it.to == me.uid) }
            talk.filter { it.to == me.uid }.forEach { it.read = true }
            val shown = if (r.i("take") <= 0) talk.drop(r.skip) else talk.dropLast(r.skip).takeLast(r.take)
            mapOf("chat_record" to shown.map {
                mapOf("send_type" to it.type, "audio_duration" to it.duration, "send_msg" to it.content,
                    "is_self" to if (it.from == me.uid) 1 else 2)
            }, "avatar" to mapOf("from_user_number" to me.avatar, "to_user_number" to other.avatar))
        },
        "GET gateway/get_gps" to { r ->
            val p = positions[member(r.s("user_number")).uid]
            if (p == null) mapOf("lng" to "0", "lat" to "0", "map_id" to "0")
            else mapOf("lng" to p.lng.toString(), "lat" to p.lat.toString(), "map_id" to p.mapId.toString())
        }
    )
}
