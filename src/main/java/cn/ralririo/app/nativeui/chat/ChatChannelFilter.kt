/*
 * Chat channel list filter choices, each carrying its own display label.
 */
package cn.ralririo.app.nativeui.chat

enum class ChatChannelFilter(val label: String) {
    All("全部"),
    Unread("未读"),
    Active("活跃"),
}
