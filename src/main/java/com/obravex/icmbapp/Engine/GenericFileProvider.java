/*
 * Extends FileProvider without overriding anything, so all behavior is inherited.
 */
package com.obravex.icmbapp.Engine;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
