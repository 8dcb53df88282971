/*
 * Defines the fixed set of screens the app navigates between, each with a route string, a display
 * label, an icon and a short description. Top-level screens use a plain route. The three detail
 * screens use a route template with a brace placeholder and offer createRoute to build the
 * concrete route for one item. showInSidebar defaults to true and is set false only for the login
 * and detail screens.
 */
package cn.ralririo.app.nativeui

import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.BuildCircle
import androidx.compose.material.icons.rounded.Celebration
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material.icons.rounded.Feedback
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Leaderboard
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Being sealed, every destination is one of the singleton objects declared in this body, so a when
 * over AppDestination can list all cases without an else branch.
 */
sealed class AppDestination(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val description: String,
    val showInSidebar: Boolean = true
) {
    data object Inspiration : AppDestination("inspiration", "灵感", Icons.Rounded.Lightbulb, "帖子、教程、讨论和作品分享")
    data object Chat : AppDestination("chat", "群聊广场", Icons.Rounded.ChatBubble, "热门话题、频道讨论和社区交流")
    data object Events : AppDestination("events", "活动", Icons.Rounded.Celebration, "活动广场、报名和作品联动")
    data object Me : AppDestination("me", "我的", Icons.Rounded.Person, "账号、主题、设置和个人中控台")
    data object Tools : AppDestination("tools", "工具", Icons.Rounded.BuildCircle, "工具智库、标签、收藏和投稿")
    data object Rankings : AppDestination("rankings", "排行榜", Icons.Rounded.Leaderboard, "创作者、内容和活动热榜")
    data object Impact : AppDestination("impact", "影响力中心", Icons.AutoMirrored.Rounded.TrendingUp, "权益、积分、品牌合作和成长进度")
    data object MessageCenter : AppDestination("message_center", "消息中心", Icons.Rounded.Notifications, "系统提醒、审核结果和活动通知")
    data object Feedback : AppDestination("feedback", "反馈广场", Icons.Rounded.Feedback, "提交产品建议、Bug 和跟进回执")
    data object Settings : AppDestination("settings", "设置", Icons.Rounded.Settings, "主题、外观、账号和隐私控制")
    data object About : AppDestination("about", "关于", Icons.Rounded.Info, "版本信息、更新记录和帮助说明")
    /**
     * Uses the same Person icon as Me, so the route, not the icon, tells the two apart.
     */
    data object Auth : AppDestination("auth", "登录", Icons.Rounded.Person, "短信验证码、密码登录和会话同步", showInSidebar = false)
    data object PostDetail : AppDestination("inspiration/post/{postId}", "帖子详情", Icons.Rounded.Lightbulb, "帖子详情页", showInSidebar = false) {
        /**
         * Uri.encode percent-escapes the id so it stays a single path segment, for example "a b/c"
         * becomes "inspiration/post/a%20b%2Fc", which still fills the {postId} slot of the
         * template.
         */
        fun createRoute(postId: String): String = "inspiration/post/${Uri.encode(postId)}"
    }
    data object EventDetail : AppDestination("events/detail/{eventId}", "活动详情", Icons.Rounded.Celebration, "活动详情页", showInSidebar = false) {
        fun createRoute(eventId: String): String = "events/detail/${Uri.encode(eventId)}"
    }
    data object ToolDetail : AppDestination("tools/detail/{toolId}", "工具详情", Icons.Rounded.BuildCircle, "工具详情页", showInSidebar = false) {
        fun createRoute(toolId: String): String = "tools/detail/${Uri.encode(toolId)}"
    }
}
