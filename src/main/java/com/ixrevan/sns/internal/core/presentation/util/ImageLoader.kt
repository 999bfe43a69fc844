/*
 * Renders PDF pages into ImageViews on a background dispatcher and keeps at most one running job
 * per view. Results go into a page cache sized from a quarter of the maximum heap. A new request
 * for a view cancels that view's earlier job, and clearAll cancels every job and empties the
 * cache.
 */
package com.ixrevan.sns.internal.core.presentation.util

import android.os.Build
import android.view.View
import android.widget.ImageView
import com.ixrevan.sns.internal.core.common.PdfPageRenderer
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ImageLoader(private val scope: CoroutineScope) {

    /**
     * Keyed by view; a later load for the same view cancels the earlier job and replaces its
     * entry.
     */
    private val pendingJobs = ConcurrentHashMap<View, Job>()
    /**
     * Below API N, a single-thread executor shared by all loaders renders pages one at a time.
     * Otherwise the shared IO pool is used.
     */
    private val dispatcher: CoroutineDispatcher = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        legacyDispatcher
    } else {
        Dispatchers.IO
    }

    /**
     * A 256 MB heap gives 262144 KB here, so BitmapCache receives 65536.
     */
    private val maxMemoryKb = (Runtime.getRuntime().maxMemory() / 1024).toInt()
    private val bitmapCache = BitmapCache(maxMemoryKb / 4)
    private var cachedFile: File? = null
    private var cachedDimension = 0

    fun loadPdfPage(imageView: ImageView?, file: File, maxPhotoDimension: Int, page: Int) {
        if (imageView == null) {
            return
        }
        val job = pendingJobs[imageView]
        if (job != null) {
            job.cancel()
        }
        // The cache is keyed by page index and holds pages of one file and maxPhotoDimension only.
        if (file != cachedFile || maxPhotoDimension != cachedDimension) {
            bitmapCache.evictAll()
            cachedFile = file
            cachedDimension = maxPhotoDimension
        }
        val cachedBitmap = bitmapCache.get(page)
        if (cachedBitmap != null && !cachedBitmap.isRecycled) {
            imageView.setImageBitmap(cachedBitmap)
            return
        }
        pendingJobs[imageView] = scope.launch(dispatcher) {
            val bitmap = PdfPageRenderer.render(
                file = file,
                maxPhotoDimension = maxPhotoDimension,
                pageIndex = page
            )
            withContext(Dispatchers.Main) {
                imageView.setImageBitmap(bitmap)
                // Re-checked after rendering because another call may have switched the file or
                // the size in the meantime. Caching the bitmap then would mix pages of different
                // files under one index.
                if (file == cachedFile && maxPhotoDimension == cachedDimension) {
                    bitmapCache.put(page, bitmap)
                }
            }
            // Not reached by a cancelled job, because withContext throws CancellationException in
            // that case, so the newer job's entry stays in place.
            pendingJobs.remove(imageView)
        }
    }

    fun clearAll() {
        pendingJobs.forEach { (_, job) -> job.cancel() }
        pendingJobs.clear()
        bitmapCache.evictAll()
    }

    private companion object {
        /**
         * Lazy, so the thread is created only when a loader is built below API N.
         */
        val legacyDispatcher: CoroutineDispatcher by lazy {
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        }
    }

}
