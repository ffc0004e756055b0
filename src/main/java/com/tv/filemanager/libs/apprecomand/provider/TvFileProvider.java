/*
 * An empty FileProvider subclass, so all its behaviour is inherited.
 */
package com.tv.filemanager.libs.apprecomand.provider;

import android.support.v4.content.FileProvider;

public class TvFileProvider extends FileProvider {
}
