/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.dravadex.pro.runtime;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider{
}
