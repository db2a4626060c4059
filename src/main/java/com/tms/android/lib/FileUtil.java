package com.tms.android.lib;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File-name helpers for downloaded attachments.
 */
public class FileUtil {

	/** Types of the attachments the service sends, for extensions a device may not know. */
	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		TYPES.put("pdf", "application/pdf");
		TYPES.put("jpg", "image/jpeg");
		TYPES.put("jpeg", "image/jpeg");
		TYPES.put("png", "image/png");
		TYPES.put("gif", "image/gif");
		TYPES.put("bmp", "image/bmp");
		TYPES.put("tif", "image/tiff");
		TYPES.put("tiff", "image/tiff");
		TYPES.put("svg", "image/svg+xml");
		TYPES.put("txt", "text/plain");
		TYPES.put("csv", "text/csv");
		TYPES.put("htm", "text/html");
		TYPES.put("html", "text/html");
		TYPES.put("xml", "text/xml");
		TYPES.put("doc", "application/msword");
		TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		TYPES.put("xls", "application/vnd.ms-excel");
		TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		TYPES.put("ppt", "application/vnd.ms-powerpoint");
		TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		TYPES.put("zip", "application/zip");
	}

	private FileUtil() {
	}

	/**
	 * The extension of a file name, lower case and without the dot: "Scan 1.PDF" gives "pdf".
	 * A name without an extension, or null, gives "".
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = fileName.trim();
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * The MIME type for an extension (with or without its dot), for the intent that opens the
	 * file: "pdf" gives "application/pdf". An unknown extension gives "*&#47;*".
	 */
	public static String getIntentType(String extension) {
		if (extension == null) {
			return "*/*";
		}
		String ext = extension.trim().toLowerCase(Locale.US);
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		String type = TYPES.get(ext);
		if (type == null && ext.length() > 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type != null ? type : "*/*";
	}
}
