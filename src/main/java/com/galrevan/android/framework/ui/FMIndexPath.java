/*
 * A mutable pair of section and row. instance() builds one in a single call, e.g. instance(2, -1)
 * for the header of section 2.
 */
package com.galrevan.android.framework.ui;

/**
 * A section and a row of an FMListView; row -1 is the section's header.
 */
public class FMIndexPath {
	public int section;
	public int row;

	public static FMIndexPath instance(int section, int row) {
		FMIndexPath indexPath = new FMIndexPath();
		indexPath.section = section;
		indexPath.row = row;
		return indexPath;
	}
}
