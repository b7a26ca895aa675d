/*
 * Starts and stops the chat hub and, while running, fetches the chat user id on the backend queue.
 * A failed fetch is retried every second until it succeeds or stop is called. start clears the
 * cached id, so each run fetches it again, and isRunning is what ends the retry chain.
 */
package tw.com.soldeto.app.services

import tw.com.soldeto.app.App
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.view.NullProgress

class FA001Service (chatService: ChatHubService?,private var repo: FA001Repo?) {
    var chat : ChatHubService?;
    private var isRunning = false;
    var chatUserid: String? = null;

    init {
        this.chat = chatService;
    }

    fun start(){
        this.isRunning = true;
        this.chatUserid = null;
        this.chat!!.start();

        // Posting the fetch lets start return without waiting on the repo call.
        App.shared.backendQueue.post {
            tryGetChatUser()
        }

    }

    fun stop(){
        this.isRunning = false;
        this.chat!!.stop();
    }

    private fun tryGetChatUser()
    {
        if (!this.isRunning) {
            return;
        }

        // A set id means an earlier attempt succeeded, so no further fetch is made.
        if (this.chatUserid != null) {
            return;
        }

        try {
            val result = this.repo!!.getUserId(NullProgress.shared);
            result.throwIfNotOK();

            this.chatUserid = result.data;


        } catch (e: Exception) {
            e.printStackTrace();
            // retry until the chat user id is known or the service is stopped
            App.shared.backendQueue.postDelayed({
                this.tryGetChatUser();
            }, 1000);
        }
    }
}
