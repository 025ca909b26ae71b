/*
 * Inherits all behaviour from the support library's FileProvider unchanged.
 */
package com.mivorio.dev674155.app779335;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper  extends FileProvider {
}
