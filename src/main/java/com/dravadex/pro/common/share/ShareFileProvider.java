/*
 * Subclasses FileProvider without changes, inheriting all of its file-sharing behavior.
 */
package com.dravadex.pro.common.share;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
