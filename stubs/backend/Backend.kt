// Stand-in for the app's backend, which can't be had here: one MockWebServer on 127.0.0.1 that
// computes every answer from the request and its in-memory state (seeded from data/*.json, loaded
// from the classpath as /backend-data/<file>.json). It serves the App1 API (FamilyToken, FA001..FA004,
// Upgrade), the chat hub's WebSocket, photos and the vital-sign graph pages. Plain JVM, no android.*.
package standin.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

private fun <T> loadSeed(file: String, read: (String) -> T): T {
    val text = Backend::class.java.getResourceAsStream("/backend-data/$file")?.use { it.readBytes().toString(Charsets.UTF_8) }
        ?: error("seed data /backend-data/$file is not on the classpath")
    return read(text)
}

/** One API call: the request, its body bytes and, for calls that need a token, the member it names. */
private class Call(val req: RecordedRequest, val bytes: ByteArray, private val member: Member?, val token: String?) {
    fun q(name: String): String? = req.requestUrl.queryParameter(name)
    val me: Member get() = member!!
    val text: String get() = bytes.toString(Charsets.UTF_8)
}

private inline fun <reified T> Call.body(): T {
    if (text.isBlank()) throw Refusal("缺少資料 (empty body)")
    return try { json.decodeFromString<T>(text) } catch (e: SerializationException) { throw Refusal("資料格式錯誤: ${e.message}") }
}

private class Route(val method: String, val auth: Boolean, val handle: (Call) -> JsonElement)

class Backend private constructor(var zone: ZoneId) : AutoCloseable {
    private val lock = Any()
    private val server = MockWebServer()
    private val hub = ChatHub()

    private val settings: Settings = loadSeed("settings.json") { json.decodeFromString(it) }
    val members: List<Member> = loadSeed("members.json") { json.decodeFromString(it) }
    val albums: List<CodeRecord> = loadSeed("albums.json") { json.decodeFromString(it) }
    val discomfortCodes: List<CodeRecord> = loadSeed("discomforts.json") { json.decodeFromString(it) }
    val catalog: List<ProdCategory> = loadSeed("catalog.json") { json.decodeFromString(it) }

    /** The newest app version, answered by Upgrade/CheckVersion (settable). */
    @Volatile var newestVersion: String = settings.NewestVersion

    private val products: Map<String, ProdRecord>
    private val catalogPhotoIds: Set<String>
    private val consults = LinkedHashMap<String, Consult>()
    private val chats = HashMap<String, MutableList<Chat>>()
    private val vitals = ArrayList<VitalSign>()
    private val uploads = ArrayList<Upload>()
    private val photos = HashMap<String, ByteArray>()
    private val placeholders = HashMap<String, ByteArray>()
    private val buyIntents = ArrayList<BuyIntent>()
    private var lastConsultNo = 0
    private var lastVitalId = 0
    private var lastUploadNo = 0
    private val routes = HashMap<String, Route>()

    val port: Int get() = server.port
    val baseUrl: String get() = "http://127.0.0.1:$port"
    val apiBaseUrl: String get() = "$baseUrl/App1"
    val webBaseUrl: String get() = baseUrl
    val photoBaseUrl: String get() = "$baseUrl/photos"

    init {
        fun walk(c: ProdCategory): List<ProdCategory> = listOf(c) + c.Cates.orEmpty().flatMap { walk(it) }
        val cates = catalog.flatMap { walk(it) }
        products = cates.flatMap { it.Prods.orEmpty() }.associateBy { it.Id }
        catalogPhotoIds = (cates.mapNotNull { it.PhotoId } + products.values.flatMap { listOfNotNull(it.PhotoId, it.PhotoId_T) }).toSet()
        registerRoutes()
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        })
    }

    // ---------------------------------------------------------------- public API for in-process callers

    /** The chat user id of a member (FA001/getUserId); staff ids never look like this. */
    fun chatUserId(memberNo: String): String = "U-$memberNo"

    /** A care-staff chat in the consult (fires hub event NC). */
    fun addStaffReply(consultId: String, text: String): Chat = synchronized(lock) {
        val consult = consults[consultId] ?: throw IllegalArgumentException("no consult $consultId")
        appendChat(consult, Chat(SenderId = settings.StaffId, Sender = settings.StaffName, Message = text)).copy()
    }

    /** Marks the consult finished (fires hub event FH). */
    fun finishConsult(consultId: String) = synchronized(lock) {
        val consult = consults[consultId] ?: throw IllegalArgumentException("no consult $consultId")
        consult.IsFinish = true
        hub.broadcast("onMessage", "FH", consultId, "")
    }

    fun consults(): List<Consult> = synchronized(lock) { consults.values.map { view(it) } }
    fun chats(consultId: String): List<Chat> = synchronized(lock) { chats[consultId].orEmpty().map { it.copy() } }
    fun vitalSigns(): List<VitalSign> = synchronized(lock) { vitals.map { it.copy() } }
    fun uploads(): List<Upload> = synchronized(lock) { uploads.map { it.copy() } }
    fun buyIntents(): List<BuyIntent> = synchronized(lock) { buyIntents.map { it.copy() } }
    /** Bytes stored under a photo id by an upload or a chat photo (null when none). */
    fun photo(id: String): ByteArray? = synchronized(lock) { photos[id]?.copyOf() }
    /** Chat-hub connections whose handshake is done. */
    val hubClientCount: Int get() = hub.clientCount

    override fun close() {
        hub.close()
        runCatching { server.shutdown() }
    }

    companion object {
        const val SECRET = Auth.SECRET
        const val APP_ID = Auth.APP_ID
        private val serverLog = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }

        /** Starts on 127.0.0.1:[port] (0 = any free port); dates are local times in [zone]. */
        @JvmStatic @JvmOverloads
        fun start(port: Int = 0, zone: ZoneId = ZoneId.systemDefault()): Backend {
            if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
            serverLog.level = Level.WARNING
            return Backend(zone).also { it.server.start(InetAddress.getByName("127.0.0.1"), port) }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private fun now(): String = LocalDateTime.now(zone).iso()
    private fun text(code: Int, body: String, type: String = "text/plain; charset=utf-8") =
        MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body)
    private fun ok(data: JsonElement? = null): JsonElement =
        buildJsonObject { put("Result", "OK"); put("Message", "Success"); if (data != null) put("Data", data) }
    private inline fun <reified T> okRecords(list: List<T>): JsonElement =
        buildJsonObject { put("Result", "OK"); put("Message", "Success"); put("Records", json.encodeToJsonElement(list)) }

    private fun memberOf(token: String?): Member? = Auth.verify(token)?.let { c -> members.firstOrNull { it.No == c.subject } }

    private fun handle(req: RecordedRequest): MockResponse {
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit // MockWebServer keeps every request: drop them
        val url = req.requestUrl
        val path = url.encodedPath()
        return try {
            when {
                path == "/App1/chathub/negotiate" && req.method == "POST" -> hub.negotiate()
                path == "/App1/chathub" && req.method == "GET" -> hub.upgrade(url.queryParameter("id"))
                path.startsWith("/photos/") && req.method == "GET" -> photoResponse(url.pathSegments().last())
                path.startsWith("/webapp/familyapp/") && req.method == "GET" -> graphPage(url.pathSegments())
                else -> api(req, path)
            }
        } catch (e: Exception) {
            text(500, e.toString())
        }
    }

    private fun api(req: RecordedRequest, path: String): MockResponse {
        val route = routes[path] ?: return text(404, "Not Found: $path")
        if (route.method != req.method) return text(405, "Method Not Allowed")
        val token = req.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()
        val member = if (route.auth) memberOf(token) ?: return text(401, "Unauthorized") else null
        val call = Call(req, req.body.readByteArray(), member, token)
        val answer = try {
            synchronized(lock) { route.handle(call) }
        } catch (r: Refusal) {
            buildJsonObject { put("Result", "NG"); put("Message", r.message) }
        }
        return text(200, answer.toString(), "application/json; charset=utf-8")
    }

    private fun photoResponse(id: String): MockResponse {
        val bytes = synchronized(lock) { photos[id] ?: if (id in catalogPhotoIds) placeholder(id) else null }
            ?: return text(404, "No photo $id")
        return MockResponse().setHeader("Content-Type", "image/jpeg").setBody(okio.Buffer().write(bytes))
    }

    /** One solid colour (from the id) as a JPEG, for catalog photo ids. */
    private fun placeholder(id: String): ByteArray = placeholders.getOrPut(id) {
        val size = if (id.endsWith("-t")) 150 else 480
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = Color(Color.HSBtoRGB((id.hashCode() and 0xffff) / 65535f, 0.35f, 0.9f))
            fillRect(0, 0, size, size)
            dispose()
        }
        ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    /** GET /webapp/familyapp/<kind>/<token>: the member's readings of that kind as a plain HTML page. */
    private fun graphPage(segments: List<String>): MockResponse {
        if (segments.size != 4) return text(404, "Not Found")
        val kind = segments[2].uppercase()
        val member = memberOf(segments[3]) ?: return text(401, "Unauthorized")
        val kindName = settings.VitalKinds[kind] ?: return text(404, "Unknown kind ${segments[2]}")
        val rows = synchronized(lock) {
            vitals.filter { it.MemberId == member.No && it.Kind == kind }.sortedBy { it.MeasureTime }.map { it.copy() }
        }
        fun esc(s: Any?) = s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        fun num(f: Float?) = f?.let { if (it % 1f == 0f) it.toInt().toString() else it.toString() }
        val html = StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(kindName)}</title></head><body>")
        html.append("<h3>${esc(member.Name)} ${esc(kindName)}</h3>")
        if (rows.isEmpty()) html.append("<p>尚無紀錄</p>")
        else {
            html.append("<table border=\"1\"><tr><th>時間</th><th>數值</th><th>情境</th></tr>")
            rows.forEach { r ->
                val values = listOfNotNull(num(r.V1), num(r.V2), num(r.V3)).joinToString(" / ")
                html.append("<tr><td>${esc(r.MeasureTime?.replace('T', ' '))}</td><td>${esc(values)}</td><td>${esc(r.SIT ?: "")}</td></tr>")
            }
            html.append("</table>")
        }
        return text(200, html.append("</body></html>").toString(), "text/html; charset=utf-8")
    }

    // ---------------------------------------------------------------- API routes

    private fun post(path: String, auth: Boolean = true, h: (Call) -> JsonElement) { routes["/App1/$path"] = Route("POST", auth, h) }
    private fun get(path: String, auth: Boolean = true, h: (Call) -> JsonElement) { routes["/App1/$path"] = Route("GET", auth, h) }

    private fun registerRoutes() {
        // FamilyToken
        post("FamilyToken/CreateToken", auth = false) { c ->
            val r = c.body<TokenRequest>()
            if (r.AppId != APP_ID) throw Refusal("AppId 不正確")
            if (r.DeviceId.isNullOrBlank()) throw Refusal("缺少 DeviceId")
            val m = members.firstOrNull { it.Account.equals(r.Account, true) && Auth.createVerify(r, it).equals(r.Verify, true) }
                ?: throw Refusal("帳號或密碼錯誤")
            ok(JsonPrimitive(Auth.issue(m.No, r.DeviceId)))
        }
        post("FamilyToken/RefreshToken") { c ->
            val r = c.body<TokenRefresh>()
            if (r.AppId != APP_ID || !Auth.refreshVerify(r).equals(r.Verify, true)) throw Refusal("驗證碼不正確")
            val claims = Auth.verify(c.token)!!
            ok(JsonPrimitive(Auth.issue(claims.subject, claims.audience)))
        }
        post("FamilyToken/GetMemberInfo") { c ->
            ok(buildJsonObject { put("No", c.me.No); put("Name", c.me.Name); put("Account", c.me.Account) })
        }

        // FA001: consultations
        post("FA001/getUserId") { c -> ok(JsonPrimitive(chatUserId(c.me.No))) }
        post("FA001/CreateConsult") { c ->
            val r = c.body<Consult>()
            val uid = chatUserId(c.me.No)
            if (r.UserId != uid) throw Refusal("使用者代號不符")
            val message = checkMessage(r.Message)
            val code = r.ConsultTypeCode?.takeIf { it.isNotBlank() } ?: throw Refusal("請選擇諮詢類型")
            val id = "C%04d".format(++lastConsultNo)
            val consult = Consult(Id = id, UserId = uid, CreateDate = now(), Message = message, ConsultTypeCode = code,
                ConsultTypeName = settings.ConsultTypes[code] ?: code)
            consults[id] = consult
            chats[id] = mutableListOf(Chat(1, consult.CreateDate, id, uid, c.me.Name, message))
            hub.broadcast("onMessage", "NCT", id, uid)
            ok(JsonPrimitive(id))
        }
        post("FA001/GetConsult") { c -> okRecords(listOf(view(myConsult(c, c.q("consultId"), c.q("userId"))))) }
        post("FA001/GetConsults") { c ->
            val uid = chatUserId(c.me.No)
            if (c.q("userId") != uid) throw Refusal("使用者代號不符")
            val maxDate = parseDate(c.q("maxDate"), zone)?.iso()
            val maxCount = c.q("maxCount")?.toIntOrNull() ?: 100
            okRecords(consults.values.filter { it.UserId == uid && (maxDate == null || it.CreateDate!! < maxDate) }
                .sortedWith(compareByDescending<Consult> { it.CreateDate }.thenByDescending { it.Id })
                .take(maxCount).map { view(it) })
        }
        post("FA001/GetChats") { c ->
            val consult = myConsult(c, c.q("consultId"))
            val start = c.q("startChatNo")?.toIntOrNull() ?: 0
            okRecords(chats[consult.Id].orEmpty().filter { it.ChatNo >= start }.sortedBy { it.ChatNo })
        }
        post("FA001/AddChat") { c ->
            val r = c.body<Chat>()
            val consult = myOpenConsult(c, r.ConsultId)
            appendChat(consult, Chat(SenderId = chatUserId(c.me.No), Sender = c.me.Name, Message = checkMessage(r.Message), Tag = r.Tag))
            ok()
        }
        post("FA001/AddChat_Photo") { c ->
            val parts = parseMultipart(c.req.getHeader("Content-Type"), c.bytes)
            val model = (parts["model"] ?: parts["data"]) ?: throw Refusal("缺少 model")
            val file = parts["file"]?.data?.takeIf { it.isNotEmpty() } ?: throw Refusal("缺少照片檔案")
            val r = try { json.decodeFromString<Chat>(model.text) } catch (e: SerializationException) { throw Refusal("model 格式錯誤") }
            val consult = myOpenConsult(c, r.ConsultId)
            val photoId = r.PhotoId ?: UUID.randomUUID().toString()
            val thumbId = r.PhotoId_T ?: photoId
            photos[photoId] = file
            photos[thumbId] = file
            appendChat(consult, Chat(SenderId = chatUserId(c.me.No), Sender = c.me.Name, Message = r.Message,
                PhotoId = photoId, PhotoId_T = thumbId, Tag = r.Tag))
            ok()
        }
        post("FA001/SetReaded") { c ->
            val r = c.body<ReadedInfo>()
            val consult = myConsult(c, r.ConsultId, r.UserId)
            val last = chats[consult.Id].orEmpty().maxOfOrNull { it.ChatNo } ?: 0
            consult.LastReadedChatNo = maxOf(consult.LastReadedChatNo, minOf(r.ChatNo, last))
            ok()
        }
        post("FA001/GetNow") { ok(JsonPrimitive(System.currentTimeMillis() / 1000)) }

        // FA002: vital signs
        post("FA002/Data_CRUD") { c ->
            if (!c.q("crud").equals("C", true)) throw Refusal("不支援的操作 crud=${c.q("crud")}")
            val r = c.body<VitalSign>()
            val kind = r.Kind?.uppercase()?.takeIf { it in settings.VitalKinds } ?: throw Refusal("未知的量測項目 ${r.Kind}")
            if (r.V1 == null && r.V3 == null) throw Refusal("缺少量測值") // a pulse alone is a BP reading too
            val now = now()
            val rec = r.copy(Id = ++lastVitalId, CreateTime = now, MeasureTime = parseDate(r.MeasureTime, zone)?.iso() ?: now,
                Kind = kind, KindName = settings.VitalKinds[kind], MemberId = c.me.No, ModifyBy = c.me.Name, ModifyDate = now,
                SourceName = r.SourceName ?: "App", SourceKind = r.SourceKind ?: "APP", Discomforts = r.Discomforts ?: emptyList())
            vitals.add(rec)
            okRecords(listOf(rec))
        }
        post("FA002/Data_Query") { c ->
            if (c.q("memberId") != c.me.No) throw Refusal("會員編號不符")
            val code = c.q("code") ?: throw Refusal("缺少 code")
            val from = parseDate(c.q("date1"), zone)?.iso()
            val until = parseDate(c.q("date2"), zone)?.toLocalDate()?.plusDays(1)?.atStartOfDay()?.iso()
            okRecords(vitals.filter {
                it.MemberId == c.me.No && it.Kind.equals(code, true) &&
                    (from == null || it.MeasureTime!! >= from) && (until == null || it.MeasureTime!! < until)
            }.sortedWith(compareByDescending<VitalSign> { it.MeasureTime }.thenByDescending { it.Id }))
        }
        post("FA002/CQ_Discomfort_Query") { okRecords(discomfortCodes) }
        post("FA002/Discomfort_CRUD") { c ->
            if (!c.q("crud").equals("C", true)) throw Refusal("不支援的操作 crud=${c.q("crud")}")
            val r = c.body<DiscomfortRecord>()
            val rec = vitals.firstOrNull { it.Id == r.MasterId && it.MemberId == c.me.No } ?: throw Refusal("找不到量測紀錄 ${r.MasterId}")
            rec.Discomforts = r.Discomforts.orEmpty().map { d ->
                val code = discomfortCodes.firstOrNull { it.Id == d.CodeId } ?: throw Refusal("未知的不適代碼 ${d.CodeId}")
                Discomfort(code.Id, d.Name ?: code.Name)
            }
            rec.ModifyDate = now()
            ok()
        }

        // FA003: photo upload
        post("FA003/CQAlbum_Query") { c ->
            val cate = c.q("albumCate")
            okRecords(if (cate.isNullOrBlank()) albums else albums.filter { it.Prop1.equals(cate, true) })
        }
        post("FA003/Data_UploadPhoto") { c ->
            val parts = parseMultipart(c.req.getHeader("Content-Type"), c.bytes)
            val model = parts["model"] ?: throw Refusal("缺少 model")
            val file = parts["file"] ?: throw Refusal("缺少照片檔案")
            if (file.data.isEmpty()) throw Refusal("照片檔案是空的")
            val r = try { json.decodeFromString<Upload>(model.text) } catch (e: SerializationException) { throw Refusal("model 格式錯誤") }
            val album = albums.firstOrNull { it.Id == r.AlbumId } ?: throw Refusal("找不到相簿 ${r.AlbumId}")
            val fileId = r.FileId ?: UUID.randomUUID().toString()
            val thumbId = r.FileId_T ?: fileId
            photos[fileId] = file.data
            photos[thumbId] = file.data
            val now = now()
            val rec = r.copy(Id = "F%05d".format(++lastUploadNo), FileId = fileId, FileId_T = thumbId, MemberId = c.me.No,
                Name = r.Name ?: file.fileName, AlbumName = album.Name, CreateDate = now,
                HappenDate = parseDate(r.HappenDate, zone)?.iso() ?: now)
            uploads.add(rec)
            okRecords(listOf(rec))
        }
        post("FA003/Data_Query") { c ->
            val inDays = c.q("inDays")?.toLongOrNull() ?: throw Refusal("缺少 inDays")
            val since = LocalDate.now(zone).minusDays(inDays).atStartOfDay().iso()
            okRecords(uploads.filter { it.MemberId == c.me.No && it.CreateDate!! >= since }
                .sortedWith(compareByDescending<Upload> { it.CreateDate }.thenByDescending { it.Id }))
        }

        // FA004: shop
        get("FA004/Prod_Query", auth = false) { okRecords(catalog) }
        post("FA004/BuyIntent_Create") { c ->
            val r = c.body<BuyIntent>()
            if (r.ProductId == null || r.ProductId !in products) throw Refusal("找不到商品 ${r.ProductId}")
            buyIntents.add(r.copy(MemberNo = c.me.No, CreateDate = now()))
            ok()
        }

        // Upgrade
        post("Upgrade/CheckVersion", auth = false) { c ->
            val newest = newestVersion
            ok(JsonPrimitive(if (compareVersions(newest, c.q("version") ?: "") > 0) newest else ""))
        }
    }

    // ---------------------------------------------------------------- helpers (called under lock)

    private fun checkMessage(m: String?): String {
        if (m.isNullOrBlank()) throw Refusal("必須要有內容")
        if (m.length > 200) throw Refusal("內容限制200字內")
        return m
    }

    /** The caller's consult [id]; [userId] (when sent) must be the caller's chat user id. */
    private fun myConsult(c: Call, id: String?, userId: String? = chatUserId(c.me.No)): Consult {
        if (userId != chatUserId(c.me.No)) throw Refusal("使用者代號不符")
        return consults[id]?.takeIf { it.UserId == userId } ?: throw Refusal("找不到諮詢案件 $id")
    }

    private fun myOpenConsult(c: Call, id: String?): Consult =
        myConsult(c, id).also { if (it.IsFinish) throw Refusal("此諮詢已結案") }

    private fun appendChat(consult: Consult, chat: Chat): Chat {
        val list = chats.getOrPut(consult.Id!!) { mutableListOf() }
        chat.ChatNo = (list.maxOfOrNull { it.ChatNo } ?: 0) + 1
        chat.CreateDate = now()
        chat.ConsultId = consult.Id
        list.add(chat)
        hub.broadcast("onMessage", "NC", consult.Id!!, chat.ChatNo.toString())
        return chat
    }

    /** A copy of the consult with ChatCount and UnReadedCount (chats by others after LastReadedChatNo). */
    private fun view(c: Consult): Consult {
        val list = chats[c.Id].orEmpty()
        return c.copy(ChatCount = list.size, UnReadedCount = list.count { it.SenderId != c.UserId && it.ChatNo > c.LastReadedChatNo })
    }
}

/** Compares dotted versions numerically part by part ("1.10.0" > "1.9"). */
internal fun compareVersions(a: String, b: String): Int {
    fun parts(v: String) = v.trim().split('.').map { p -> p.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
    val x = parts(a)
    val y = parts(b)
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (d != 0) return d
    }
    return 0
}

/** Starts the stand-in backend: `[port]` (default any free port); prints its URLs and runs until killed. */
fun main(args: Array<String>) {
    val backend = Backend.start(args.firstOrNull()?.toInt() ?: 0)
    Runtime.getRuntime().addShutdownHook(Thread { backend.close() })
    println("stand-in backend running")
    println("baseUrl      ${backend.baseUrl}")
    println("apiBaseUrl   ${backend.apiBaseUrl}")
    println("webBaseUrl   ${backend.webBaseUrl}")
    println("photoBaseUrl ${backend.photoBaseUrl}")
    println("chat hub     ${backend.apiBaseUrl}/chathub")
    backend.members.forEach { println("member       ${it.Account} / ${it.Password}  (No ${it.No}, ${it.Name})") }
    Thread.currentThread().join()
}
