/*
 * Derives access tags from link availability and chooses a display icon, defaulting for blank, URL
 * or plain-word input.
 */
package cn.ralririo.app.data

internal fun inferAccessTags(hasPublicUrl: Boolean, hasGitHubRepo: Boolean): List<String> {
    // The ordered set keeps public first; a URL without a repo gives public, closed_source.
    return linkedSetOf<String>().apply {
        if (hasPublicUrl || hasGitHubRepo) {
            add("public")
        }
        if (hasGitHubRepo) {
            add("open_source")
        } else {
            add("closed_source")
        }
        if (isEmpty()) {
            add("closed_source")
        }
    }.toList()
}

internal fun resolveToolDisplayIcon(rawIcon: String): String {
    if (rawIcon.isBlank()) {
        return DEFAULT_TOOL_ICON
    }
    // Names like rocket fall back; an emoji, having non-ASCII characters, is returned as is.
    if (isToolIconImageUrl(rawIcon) || isPlainTextIcon(rawIcon)) {
        return DEFAULT_TOOL_ICON
    }
    return rawIcon
}

private fun isPlainTextIcon(value: String): Boolean {
    return Regex("^[a-z0-9_\\-\\s]+$", RegexOption.IGNORE_CASE).matches(value)
}

internal fun isToolIconImageUrl(value: String): Boolean {
    return Regex("^https?://\\S+$", RegexOption.IGNORE_CASE).matches(value)
}

private const val DEFAULT_TOOL_ICON = "🚀"
