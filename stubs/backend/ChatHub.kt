// Stand-in for the app's backend, which can't be had here: its chat hub. A small server side of the
// SignalR JSON hub protocol over WebSockets, as the Java client 6.0 speaks it: negotiate (version 1),
// the handshake, pings both ways, invocations of "Ping" answered with "OnPing", close, and events
// sent to every connected client as invocations of "onMessage".
package standin.backend

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.ByteString

internal class ChatHub(private val pingSeconds: Long = 15) {
    private companion object {
        const val RS = '\u001e' // record separator ending every JSON hub message
        const val INVOCATION = 1
        const val COMPLETION = 3
        const val PING = 6
        const val CLOSE = 7
    }

    /** connectionToken -> connectionId, from negotiate until the WebSocket arrives. */
    private val negotiated = ConcurrentHashMap<String, String>()
    /** Sockets whose handshake is done: they get pings and events. */
    private val clients = ConcurrentHashMap.newKeySet<WebSocket>()
    private val pinger = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "chathub-ping").apply { isDaemon = true } }

    init {
        pinger.scheduleAtFixedRate({ clients.forEach { send(it, buildJsonObject { put("type", PING) }) } },
            pingSeconds, pingSeconds, TimeUnit.SECONDS)
    }

    val clientCount: Int get() = clients.size

    /** POST .../chathub/negotiate?negotiateVersion=1 */
    fun negotiate(): MockResponse {
        val connectionId = UUID.randomUUID().toString()
        val token = UUID.randomUUID().toString()
        negotiated[token] = connectionId
        val body = """{"negotiateVersion":1,"connectionId":"$connectionId","connectionToken":"$token",""" +
            """"availableTransports":[{"transport":"WebSockets","transferFormats":["Text","Binary"]}]}"""
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)
    }

    /** GET .../chathub?id=<connectionToken>, upgraded to a WebSocket. */
    fun upgrade(token: String?): MockResponse {
        if (token == null || negotiated.remove(token) == null)
            return MockResponse().setResponseCode(404).setBody("No Connection with that ID")
        return MockResponse().withWebSocketUpgrade(Connection())
    }

    /** Sends an invocation of [target] (no invocation id: no answer expected) to every connected client. */
    fun broadcast(target: String, vararg args: String) {
        val msg = invocation(target, args.toList())
        clients.forEach { send(it, msg) }
    }

    fun close() {
        pinger.shutdownNow()
        clients.forEach { it.close(1001, "server shutting down") }
        clients.clear()
    }

    private fun invocation(target: String, args: List<String?>) = buildJsonObject {
        put("type", INVOCATION); put("target", target)
        put("arguments", JsonArray(args.map { JsonPrimitive(it) }))
    }

    private fun send(ws: WebSocket, msg: JsonObject) {
        ws.send(msg.toString() + RS)
    }

    private inner class Connection : WebSocketListener() {
        private val buffer = StringBuilder()
        private var handshakeDone = false

        /** The Java client 6.0 sends its JSON records as binary frames (UTF-8 bytes). */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onMessage(webSocket: WebSocket, text: String) {
            val records = synchronized(buffer) {
                buffer.append(text)
                val end = buffer.lastIndexOf(RS.toString())
                if (end < 0) return
                val complete = buffer.substring(0, end)
                buffer.delete(0, end + 1)
                complete.split(RS).filter { it.isNotBlank() }
            }
            records.forEach { handle(webSocket, it) }
        }

        private fun handle(ws: WebSocket, record: String) {
            val msg = runCatching { json.parseToJsonElement(record).jsonObject }.getOrNull()
            if (!handshakeDone) {
                // Only the protocol name is checked here and the handshake's version field is
                // ignored, while an ASP.NET Core SignalR server refuses a protocol version it does
                // not support.
                val protocol = msg?.get("protocol")?.jsonPrimitive?.contentOrNull
                if (protocol != "json") {
                    ws.send("""{"error":"Requested protocol '$protocol' is not available."}$RS""")
                    ws.close(1002, "bad handshake")
                    return
                }
                handshakeDone = true
                ws.send("{}$RS")
                clients.add(ws)
                return
            }
            if (msg == null) return
            when (msg["type"]?.jsonPrimitive?.intOrNull) {
                // Each client ping gets a ping back in this stub, whereas an ASP.NET Core SignalR
                // server sends pings only on its own keep-alive timer; it also drops a client that
                // stays silent past its client timeout, which never happens here.
                PING -> send(ws, buildJsonObject { put("type", PING) })
                CLOSE -> { clients.remove(ws); ws.close(1000, null) }
                INVOCATION -> invoke(ws, msg)
            }
        }

        private fun invoke(ws: WebSocket, msg: JsonObject) {
            val target = msg["target"]?.jsonPrimitive?.contentOrNull
            val invocationId = msg["invocationId"]?.jsonPrimitive?.contentOrNull
            val args: List<JsonElement> = (msg["arguments"] as? JsonArray) ?: JsonArray(emptyList())
            val error = if (target == "Ping") {
                val text = (args.firstOrNull() as? JsonPrimitive)?.contentOrNull
                send(ws, invocation("OnPing", listOf(text)))
                null
            } else "Unknown hub method '$target'"
            if (invocationId != null) send(ws, buildJsonObject {
                put("type", COMPLETION); put("invocationId", invocationId)
                if (error != null) put("error", error)
            })
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            clients.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            clients.remove(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            clients.remove(webSocket)
        }
    }
}
