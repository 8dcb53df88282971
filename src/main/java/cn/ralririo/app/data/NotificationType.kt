/*
 * Categories a notification can have; parsing maps unrecognised types to SYSTEM.
 */
package cn.ralririo.app.data

enum class NotificationType {
    SYSTEM,
    REWARD,
    EVENT,
    SECURITY,
}
