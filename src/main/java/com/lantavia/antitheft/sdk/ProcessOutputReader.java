package com.lantavia.antitheft.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class ProcessOutputReader implements Runnable {
	final UninstallWatcher watcher;

	ProcessOutputReader(UninstallWatcher parent) {
		this.watcher = parent;
	}

	@Override
	public final void run() {
		try {
			// The clear command is started and awaited first; logProcess ends up holding only the
			// watch process, whose output is read below.
			watcher.logProcess = Runtime.getRuntime().exec(UninstallWatcher.clearLogCommand);
			watcher.logProcess.waitFor();
			watcher.logProcess = Runtime.getRuntime().exec(UninstallWatcher.watchLogCommand);
		} catch(IOException ioe) {
			UninstallWatcher.handleReaderFailure(watcher);
			return;
		} catch(InterruptedException ie) {
			// stopWatcher interrupted the wait: nothing is restarted
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(watcher.logProcess.getInputStream()), 1024);
			String line = null;
			// The interrupt flag is checked only after a line arrives, so a readLine that is
			// blocked keeps waiting until the next line or the end of the stream.
			while ((line = br.readLine()) != null) {
				if(Thread.interrupted())
					break;
				UninstallWatcher.handleLogLine(watcher, line);
			}
		} catch (Exception e) {
			// Any read failure ends the loop and is reported once from here.
			UninstallWatcher.handleReaderFailure(watcher);
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch (Exception e) {
					UninstallWatcher.handleReaderFailure(watcher);
				}
			}
		}
	}
}
