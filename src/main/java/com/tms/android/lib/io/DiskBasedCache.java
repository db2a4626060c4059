package com.tms.android.lib.io;

import android.content.Context;
import android.util.Log;

import com.tms.android.lib.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Cache kept as one file per entry in a folder of the app's cache directory. Each file holds a
 * small header (a format marker, the key, the store time and the body length) followed by the
 * body. An in-memory index of keys and sizes, in least-recently-used order, is rebuilt from the
 * files by initialize(); when the total passes the size limit the least recently used entries are
 * deleted.
 */
public class DiskBasedCache implements Cache {

	private static final String DIRECTORY_NAME = "tms_http_cache";

	/** Default size limit of the folder: 5 MB. */
	private static final long DEFAULT_MAX_BYTES = 5L * 1024 * 1024;

	/** Marks a file written by this class, and its layout. */
	private static final int FILE_MAGIC = 0x544D5331;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static DiskBasedCache sInstance;

	private final File mRootDirectory;
	private final long mMaxBytes;

	/** Key to size on disk, in access order so the first entry is the least recently used. */
	private final LinkedHashMap<String, Long> mIndex = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private long mTotalBytes = 0;
	private boolean mInitialized = false;

	public DiskBasedCache(File rootDirectory, long maxBytes) {
		mRootDirectory = rootDirectory;
		mMaxBytes = maxBytes;
	}

	/**
	 * The cache of the app, in {cacheDir}/tms_http_cache, shared by every caller.
	 */
	public static synchronized DiskBasedCache getInstance(Context context) {
		if (sInstance == null) {
			File root = new File(context.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
			sInstance = new DiskBasedCache(root, DEFAULT_MAX_BYTES);
		}
		return sInstance;
	}

	/**
	 * An entry holding the reply text as UTF-8, stamped with the current time.
	 */
	public static Entry createCacheEntry(String response) {
		Entry entry = new Entry();
		entry.data = response == null ? new byte[0] : response.getBytes(UTF8);
		entry.serverDate = System.currentTimeMillis();
		return entry;
	}

	@Override
	public synchronized void initialize() {
		if (mInitialized) {
			return;
		}
		mIndex.clear();
		mTotalBytes = 0;

		if (!mRootDirectory.exists() && !mRootDirectory.mkdirs()) {
			Log.e(Util.getTag(), "DiskBasedCache: unable to create " + mRootDirectory.getAbsolutePath());
		}

		File[] files = mRootDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".tmp")) {
					// Left over from an interrupted write.
					file.delete();
					continue;
				}
				String key = readKey(file);
				if (key == null) {
					file.delete();
				} else {
					mIndex.put(key, file.length());
					mTotalBytes += file.length();
				}
			}
		}
		mInitialized = true;
	}

	@Override
	public synchronized Entry get(String key) {
		initialize();
		if (key == null || !mIndex.containsKey(key)) {
			return null;
		}
		// The lookup also marks the key as recently used.
		mIndex.get(key);

		File file = getFileForKey(key);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			if (in.readInt() != FILE_MAGIC || !key.equals(in.readUTF())) {
				throw new IOException("Not an entry for this key");
			}
			Entry entry = new Entry();
			entry.serverDate = in.readLong();
			int length = in.readInt();
			if (length < 0) {
				throw new IOException("Bad length " + length);
			}
			entry.data = new byte[length];
			in.readFully(entry.data);
			return entry;
		} catch (IOException e) {
			Log.e(Util.getTag(), "DiskBasedCache: unable to read entry for " + key, e);
			removeEntry(key);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	@Override
	public synchronized void put(String key, Entry entry) {
		initialize();
		if (key == null || entry == null) {
			return;
		}
		byte[] data = entry.data == null ? new byte[0] : entry.data;

		if (!mRootDirectory.exists()) {
			mRootDirectory.mkdirs();
		}
		File file = getFileForKey(key);
		File temp = new File(file.getPath() + ".tmp");
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
			out.writeInt(FILE_MAGIC);
			out.writeUTF(key);
			out.writeLong(entry.serverDate);
			out.writeInt(data.length);
			out.write(data);
			out.close();
			out = null;

			if (file.exists() && !file.delete()) {
				throw new IOException("Unable to replace " + file.getName());
			}
			if (!temp.renameTo(file)) {
				throw new IOException("Unable to rename " + temp.getName());
			}

			Long old = mIndex.remove(key);
			if (old != null) {
				mTotalBytes -= old;
			}
			mIndex.put(key, file.length());
			mTotalBytes += file.length();
			prune();
		} catch (IOException e) {
			Log.e(Util.getTag(), "DiskBasedCache: unable to store entry for " + key, e);
			closeQuietly(out);
			temp.delete();
		}
	}

	@Override
	public synchronized void clear() {
		File[] files = mRootDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		mIndex.clear();
		mTotalBytes = 0;
		Log.d(Util.getTag(), "DiskBasedCache: cache cleared.");
	}

	/**
	 * Deletes least recently used entries until the folder is within its limit.
	 */
	private void prune() {
		if (mTotalBytes <= mMaxBytes) {
			return;
		}
		Iterator<Map.Entry<String, Long>> iterator = mIndex.entrySet().iterator();
		while (iterator.hasNext() && mTotalBytes > mMaxBytes) {
			Map.Entry<String, Long> e = iterator.next();
			File file = getFileForKey(e.getKey());
			if (!file.exists() || file.delete()) {
				mTotalBytes -= e.getValue();
				iterator.remove();
			}
		}
	}

	private void removeEntry(String key) {
		getFileForKey(key).delete();
		Long size = mIndex.remove(key);
		if (size != null) {
			mTotalBytes -= size;
		}
	}

	/**
	 * The key stored in a cache file, or null when the file is not one.
	 */
	private static String readKey(File file) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			if (in.readInt() != FILE_MAGIC) {
				return null;
			}
			return in.readUTF();
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * The file name is the SHA-1 of the key, so any path or query text gives a valid name.
	 */
	File getFileForKey(String key) {
		return new File(mRootDirectory, hash(key));
	}

	private static String hash(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = digest.digest(key.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-1; fall back to the string hash all the same.
			return Integer.toHexString(key.hashCode()) + "_" + key.length();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
