/*
 * Small helpers for the post detail screen: a de-duplicating prepend for comment lists and a
 * conversion from an error to a message for the UI.
 */
package cn.ralririo.app.nativeui.detail

import cn.ralririo.app.data.NativeApiException
import cn.ralririo.app.data.PostComment

internal const val POST_COMMENT_LIMIT = 2000

/**
 * The new comment goes first and any existing entry with the same id is dropped, so it never
 * appears twice.
 */
internal fun List<PostComment>.prependComment(incoming: PostComment): List<PostComment> =
    buildList {
        // Example: prepending b' to [a, b, c], where b' has b's id, gives [b', a, c]. Only entries
        // that match the incoming id are dropped, so duplicates already in the list stay.
        add(incoming)
        this@prependComment.forEach { existing ->
            if (existing.id != incoming.id) add(existing)
        }
    }

/**
 * The outer ?: also covers a null message from the NativeApiException branch, so the result is
 * never null. A plain exception with no message returns fallback.
 */
internal fun Throwable.asPostDetailUiMessage(fallback: String): String =
    when (this) {
        is NativeApiException -> message
        else -> message ?: fallback
    } ?: fallback
