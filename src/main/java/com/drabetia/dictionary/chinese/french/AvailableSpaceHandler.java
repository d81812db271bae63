/*
 * Reads how many bytes are free in a file system through StatFs and converts byte counts to
 * megabytes. Typefaces.setDB compares the free bytes with the dictionary's size to choose a
 * directory.
 */
package com.drabetia.dictionary.chinese.french;

import android.os.StatFs;

/**
 * Free space of a storage location, and byte counts in megabytes.
 */
public class AvailableSpaceHandler {

	private static final long SIZE_MB = 1024L * 1024L;

	/** Bytes an app may still write in the file system holding path; 0 when it cannot be read. */
	public static long getAvailableSpace(String path) {
		try {
			StatFs stat = new StatFs(path);
			// Casting before the multiplication makes blocks times block size a long product. In
			// int it would overflow once more than 2 GiB are free.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Whole megabytes, rounded up, so 32971776 bytes give 32. */
	public static long getInMB(long bytes) {
		return (bytes + SIZE_MB - 1) / SIZE_MB;
	}
}
