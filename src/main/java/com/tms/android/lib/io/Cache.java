package com.tms.android.lib.io;

/**
 * A store of service replies keyed by request path, used to answer when the service cannot be
 * reached. The shape follows Volley's Cache: byte-array entries under string keys.
 */
public interface Cache {

	/**
	 * Reads the index of stored entries. Safe to call more than once; the other methods call it
	 * themselves when needed.
	 */
	void initialize();

	/**
	 * The stored entry for the key, or null when there is none or it cannot be read.
	 */
	Entry get(String key);

	/**
	 * Stores the entry under the key, replacing any earlier one.
	 */
	void put(String key, Entry entry);

	/**
	 * Removes every entry.
	 */
	void clear();

	/**
	 * One stored reply.
	 */
	class Entry {
		/** The reply body. */
		public byte[] data;

		/** When the reply was stored, in epoch milliseconds. */
		public long serverDate;
	}
}
