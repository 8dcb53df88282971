package cn.ralririo.app.data

internal fun buildPostSummary(content: String): String {
    // Collapses whitespace runs to single spaces and caps the result at 88 characters, so "a\n\n
    // b" becomes "a b".
    return content
        .replace(Regex("""\s+"""), " ")
        .trim()
        .take(88)
}
