/*
 * Streams JSON objects into two temporary files in a "scan" folder inside the app cache, each file
 * growing into one JSON array. init must run first to set the cache directory and empty that
 * folder. writeEntry then creates both files the first time it is needed and appends to the
 * primary file for state 1 or the secondary file for state 2. closeWriter writes the closing
 * bracket for one state and closes that writer. Files and writers are per instance, while the two
 * directories are static and shared by every instance.
 */
package com.lantavia.scanner;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;

import com.bd.android.shared.AppUtils;

final class ScanLogWriter {

    /**
     * Stays true until the first item is written to that file. It decides whether an item gets a
     * "[" or "," prefix, and whether closing writes "[]" or "]".
     */
    private boolean primaryStarted = true;
    private boolean secondaryStarted = true;

    public final File getPrimaryFile() {
        return primaryFile;
    }

    public final File getSecondaryFile() {
        return secondaryFile;
    }

    private File primaryFile = null;
    private File secondaryFile = null;
    private BufferedWriter primaryWriter = null;
    private BufferedWriter secondaryWriter = null;
    
    private static File cacheDir = null;
    private static File scanDir = null;
    
    /**
     * Keeps the first context's cache directory for the whole process, then deletes every file
     * directly inside the scan folder.
     */
    static synchronized void init(final Context context) {
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        createScanDir();
        clearCacheDir();
    }
    
    /**
     * Prefers the canonical path and falls back to the absolute path if resolving it throws. It
     * needs init to have set cacheDir; otherwise both branches throw.
     */
    private static void createScanDir() {
        try {
            String path = cacheDir.getCanonicalPath();
            scanDir = new File(path + "//scan");
        } catch (Exception e) {
            String path = cacheDir.getAbsolutePath();
            scanDir = new File(path + "//scan");
        }
        scanDir.mkdirs();
    }

    /**
     * Called again after resetWriters, so each new pair gets fresh file names and both started
     * flags go back to true. Any exception yields false.
     */
    private boolean createTempFiles() {
        boolean result = false;
        try {
            createScanDir();
            primaryFile = File.createTempFile("scan", null, scanDir);
            secondaryFile = File.createTempFile("scan", null, scanDir);

            FileWriter primaryFileWriter = new FileWriter(primaryFile, true);//true-->append to file, false-->erase first
            FileWriter secondaryFileWriter = new FileWriter(secondaryFile, true);//true-->append to file, false-->erase first

            primaryWriter = new BufferedWriter(primaryFileWriter);
            secondaryWriter = new BufferedWriter(secondaryFileWriter);

            primaryStarted = true;
            secondaryStarted = true;
            
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    /**
     * Deletes only plain files at the top level; File.delete fails on a subfolder that is not
     * empty, so such a folder is left in place.
     */
    private static synchronized void clearCacheDir() {
        if (cacheDir != null) {
            File[] fileList = scanDir.listFiles();

            if (fileList != null) {
                for (File file : fileList) {
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
    }
    
    private void resetWriters() {
        try { primaryWriter.close(); } catch (Exception e) { }
        try { secondaryWriter.close(); } catch (Exception e) { }
        primaryWriter = null;
        secondaryWriter = null;
        primaryFile = null;
        secondaryFile = null;
    }

    /**
     * Example for state 1: items A then B give "[A,B", and closeWriter(1) completes this to
     * "[A,B]". A sendState other than 1 or 2 writes nothing but still returns true.
     */
    final synchronized boolean writeEntry(final int sendState, final JSONObject itemJson) {
        boolean result = false;
        try {
            if (primaryWriter == null || secondaryWriter == null) {
                if(!createTempFiles()) {
                    return false; //return cause we can't create the files
                }
            }
            
            if (primaryFile.exists() && secondaryFile.exists()) {
                String strItem = itemJson.toString();

                if (sendState == 1) {
                    if (primaryStarted) {
                        primaryWriter.write("[" + strItem);
                        primaryStarted = false;
                    } else {
                        primaryWriter.write("," + strItem);
                    }
                } else if (sendState == 2) {
                    if (secondaryStarted) {
                        secondaryWriter.write("[" + strItem);
                        secondaryStarted = false;
                    } else {
                        secondaryWriter.write("," + strItem);
                    }
                }
                result = true;
            } else {
                // If either file was removed, both writers are closed and dropped and the next write
                // starts a new pair. This call returns false.
                resetWriters();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Closes only the chosen state's writer, and the other stays open for more entries. A state
     * with no entries ends up as "[]". Returns false when no writers exist yet.
     */
    final synchronized boolean closeWriter(final int sendState) {
        boolean result = false;
        try {
            if (primaryWriter == null || secondaryWriter == null) {
                return false; // return cause we don't have the writers anymore       
            }
            if (primaryFile.exists() && secondaryFile.exists()) {
                if (sendState == 1) {
                    primaryWriter.write(primaryStarted ? "[]" : "]"); // close the JSON array, empty when nothing was written
                    primaryWriter.close();
                } else if (sendState == 2) {
                    secondaryWriter.write(secondaryStarted ? "[]" : "]"); // close the JSON array, empty when nothing was written
                    secondaryWriter.close();
                }
                result = true;
            } else {
                resetWriters();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    /**
     * Deletes the current pair and logs each name through AppUtils.logError; the file and writer
     * fields stay set.
     */
    final void deleteFiles() {
        if (primaryFile != null) {
            AppUtils.logError("CacheDir", "LOG_DEV: AM STERS: " + primaryFile.getName());
            primaryFile.delete();
        }
        if (secondaryFile != null) {
            AppUtils.logError("CacheDir", "LOG_DEV: AM STERS: " + secondaryFile.getName());
            secondaryFile.delete();
        }
    }
}
