/*
 * Keeps one SignalR hub connection to apiBaseUrl + "/chathub" and passes its "OnPing" and
 * "onMessage" events to registered listeners on the main queue. start and stop run on the backend
 * queue and change a reference count. The connection stays up while that count is above zero, and
 * after it closes it is started again after 2 s.
 */
package tw.com.soldeto.app.services

import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import tw.com.soldeto.app.App

class ChatHubService(_appOptions: AppOptions?) {

    interface EventListener {
        fun onMessage(type:String?,consultId:String?,message:String?)
        fun onPing(text: String?)
        fun onError(text: String?)
    }

    /**
     * Reference count of start calls not matched by stop, never below 0. Example: start, start,
     * stop leaves 1, so the hub stays connected.
     */
    private var _startLevel=0
    private val _chatUrl:String
    private val _hubConnection:HubConnection
    private val _listeners=ArrayList<EventListener>()


    init{
        _chatUrl=String.format("%s/chathub",_appOptions!!.apiBaseUrl)
        _hubConnection=HubConnectionBuilder.create(_chatUrl).build()
        _hubConnection.keepAliveInterval=10 * 1000
        // Handlers post to the main queue, and each listener call has its own try/catch, so one
        // failing listener does not stop the others.
        _hubConnection.on("OnPing",{
            str->
            App.shared.mainQueue.post{
                _listeners.forEach {
                    try {
                        it.onPing(str)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        },String::class.java)

        _hubConnection.on("onMessage", {
                type, consultId, message->
            App.shared.mainQueue.post{
                _listeners.forEach {
                    try {
                        it.onMessage(type,consultId,message)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        },String::class.java,String::class.java,String::class.java)

        _hubConnection.onClosed { ex -> onHubClose(ex) }
        _hubConnection.serverTimeout=5 * 60 * 1000
    }
    /**
     * When the connection is in any state other than CONNECTED, it is stopped and then started
     * again, so it begins from a clean state.
     */
    fun start(){
        App.shared.backendQueue.post {
            if(++_startLevel<1) _startLevel=1
            if(_hubConnection.connectionState== HubConnectionState.CONNECTED) return@post
            _hubConnection.stop()
            _hubConnection.start()
        }
    }
    /**
     * The connection is stopped only when the count drops to 0.
     */
    fun stop(){
        App.shared.backendQueue.post {
            if(--_startLevel<0) _startLevel=0
            if(_startLevel>0) return@post
            if(_hubConnection.connectionState== HubConnectionState.DISCONNECTED) return@post
            _hubConnection.stop()
        }
    }

    /**
     * Restarts the connection after a close, whether or not there was an error, as long as a start
     * is still outstanding when the 2 s delay ends.
     */
    private fun onHubClose(ex:Exception?){
        App.shared.backendQueue.postDelayed({
            if(_startLevel>0)_hubConnection.start()
        },2000)
    }

    fun ping(str:String?){
        try {
            // Send failures are printed, not thrown, so callers get no error signal.
            _hubConnection.send("Ping", str)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * Adding a listener twice has no effect, so each listener receives each event once.
     */
    fun addListener(listener: EventListener){
        if(_listeners.contains(listener)) return
        _listeners.add(listener)
    }
    fun removeListener(listener: EventListener){
        if(_listeners.contains(listener)){
            _listeners.remove(listener)
        }
    }
}
