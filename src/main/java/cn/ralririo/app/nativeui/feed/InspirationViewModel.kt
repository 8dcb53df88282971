package cn.ralririo.app.nativeui.feed

/**
 * Cap on how many images the composer accepts for one post.
 */
const val INSPIRATION_COMPOSER_MAX_IMAGES = 6
