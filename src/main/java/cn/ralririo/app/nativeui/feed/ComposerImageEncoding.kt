/*
 * Turns an image the user picked into a JPEG data URL for the composer. It reads the display name,
 * decodes the image with downscaling, compresses it to JPEG in memory and Base64-encodes it. On
 * API 28 and later, ImageDecoder scales the image straight to the edge cap. Older versions use
 * BitmapFactory with a bounds pass and then a decode with a power-of-two sample size. The whole
 * image stays in memory as a bitmap, then as JPEG bytes, then as a Base64 string.
 */
package cn.ralririo.app.nativeui.feed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/**
 * The cap for the longer edge on the P+ path. On older versions it only guides the choice of
 * power-of-two sample size.
 */
private const val COMPOSER_IMAGE_MAX_EDGE = 1600

/**
 * JPEG quality on Bitmap.compress's 0–100 scale.
 */
private const val COMPOSER_IMAGE_JPEG_QUALITY = 82

private const val DEFAULT_IMAGE_FILE_NAME = "inspiration.jpg"

/**
 * Runs on Dispatchers.IO; throws IllegalArgumentException when the image cannot be decoded. Output
 * is always JPEG.
 */
suspend fun buildComposerImagePayload(
    context: Context,
    uri: Uri,
): ComposerImagePayload = withContext(Dispatchers.IO) {
    // The name is read with its own content query before the decode, so a failing query still
    // falls back to the default name.
    val fileName = resolveComposerImageFileName(context, uri)
    val bitmap = decodeComposerBitmap(context, uri)
        ?: throw IllegalArgumentException("图片读取失败")
    val outputStream = ByteArrayOutputStream()
    // Base64 makes the text about 4/3 the size of the compressed bytes.
    bitmap.compress(Bitmap.CompressFormat.JPEG, COMPOSER_IMAGE_JPEG_QUALITY, outputStream)
    // The bitmap is not used after compression, so its pixels are released here.
    bitmap.recycle()
    // NO_WRAP keeps line breaks out of the data URL.
    val base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    // Only the last extension is replaced. "photo.png" becomes "photo.jpg", "a.b.heic" becomes
    // "a.b.jpg", and ".png" has an empty stem, so it becomes "inspiration.jpg".
    ComposerImagePayload(
        fileName = "${fileName.substringBeforeLast(".").ifBlank { "inspiration" }}.jpg",
        dataUrl = "data:image/jpeg;base64,$base64",
    )
}

/**
 * Falls back to DEFAULT_IMAGE_FILE_NAME when the query returns null, the column is absent, there
 * are no rows, or the name is blank.
 */
private fun resolveComposerImageFileName(context: Context, uri: Uri): String {
    val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
    // use closes the cursor on every path, including the early return from inside the block.
    context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (index >= 0 && cursor.moveToFirst()) {
            // A null name becomes empty through orEmpty and then takes the default, the same as a
            // blank one.
            return cursor.getString(index)?.trim().orEmpty().ifBlank { DEFAULT_IMAGE_FILE_NAME }
        }
    }
    return DEFAULT_IMAGE_FILE_NAME
}

private fun decodeComposerBitmap(context: Context, uri: Uri): Bitmap? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // The header listener runs before the pixels are decoded. Example: 4000x3000 gives scale
        // min(0.4, 0.533, 1) = 0.4, so the target is 1600x1200. A 1200x800 image gives scale 1,
        // and no target size is set.
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri)) { decoder, info, _ ->
            val width = info.size.width
            val height = info.size.height
            // Downscale so the longer edge fits COMPOSER_IMAGE_MAX_EDGE; never upscale.
            val scale = minOf(
                COMPOSER_IMAGE_MAX_EDGE.toFloat() / maxOf(width, 1),
                COMPOSER_IMAGE_MAX_EDGE.toFloat() / maxOf(height, 1),
                1f,
            )
            if (scale < 1f) {
                decoder.setTargetSize(
                    maxOf(1, (width * scale).roundToInt()),
                    maxOf(1, (height * scale).roundToInt()),
                )
            }
            // Forces a software bitmap in regular memory rather than a hardware one.
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        }
    } else {
        // The first pass reads only the dimensions, so the stream is opened again for the real
        // decode.
        val boundsOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, boundsOptions)
        }
        // Example: 4000x3000 has halves 2000 and 1500; 1500 is below 1600, so the sample size
        // stays 1 and the image decodes at full size. For 8000x6000 the sample size is 2, which
        // decodes at 4000x3000.
        val sampleSize = calculateInSampleSize(
            width = boundsOptions.outWidth,
            height = boundsOptions.outHeight,
            maxEdge = COMPOSER_IMAGE_MAX_EDGE,
        )
        // On this path the function returns this result, which is null when the stream is null or
        // the decode fails.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(
                inputStream,
                null,
                BitmapFactory.Options().apply {
                    // Subsampling uses whole factors, so the edge is not capped exactly at
                    // COMPOSER_IMAGE_MAX_EDGE as on the P+ path.
                    inSampleSize = sampleSize
                },
            )
        }
    }
}

// Largest power-of-two sample size that keeps both halved dimensions at or above maxEdge.
private fun calculateInSampleSize(width: Int, height: Int, maxEdge: Int): Int {
    var sampleSize = 1
    // Images no larger than maxEdge on both sides decode at full size.
    if (height > maxEdge || width > maxEdge) {
        var halfHeight = height / 2
        var halfWidth = width / 2
        // Both halves must stay at least maxEdge to double again, so the shorter edge sets when
        // the loop stops.
        while (halfHeight >= maxEdge && halfWidth >= maxEdge) {
            sampleSize *= 2
            halfHeight /= 2
            halfWidth /= 2
        }
    }
    return maxOf(1, sampleSize)
}
