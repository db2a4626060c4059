/*
 * Subclass of the support FileProvider that adds no behavior.
 */
package com.tms.android;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
