/*
 * Holds the mention-reply count returned after saving a chat message.
 */
package cn.ralririo.app.data

data class SaveChatMessageResult(
    val mentionReplies: Int,
)
