/*
 * Handles the confirm button: it deletes the file, then removes the entry from BDMain's list, its
 * database row, the status and the adapter, in that order.
 */
package com.meldarex.security;

import android.content.DialogInterface;

import java.io.File;

/**
 * Confirms the removal of an infected file: the file is deleted and leaves the threats list.
 */
final class DeleteFileClickListener implements DialogInterface.OnClickListener {
	final BDMain activity;
	private final File file;
	private final int position;
	private final String path;

	DeleteFileClickListener(BDMain activity, File file, int position, String path) {
		this.activity = activity;
		this.file = file;
		this.position = position;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A file that is already gone counts as removed; a failed delete of a file that still
		// exists changes nothing.
		if (file.delete() || !file.exists()) {
			activity.malwareItems.remove(position);
			activity.malwareDatabase.deleteMalwareFile(path);
			activity.refreshMalwareStatus();
			activity.malwareAdapter.notifyDataSetChanged();
		}
	}
}
