/*
 * A single process-wide reporter turns log calls into JSON records appended to a private app file
 * named bdlog.txt. getInstance creates it on the first call; the constructor records the context,
 * checks whether the app is debuggable, points at the log file and starts a ReportSender to upload
 * what earlier runs left. logError and logErrorNoStackTrace do nothing until that first call, then
 * go through buildReport, which assembles the record, echoes it to logcat when debuggable and
 * passes it to appendToFile.
 */
package com.bd.android.shared;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONObject;

public final class ErrorReporter {

    private static ErrorReporter instance = null;

    /**
     * Cached from Preferences.currentInstance() by the constructor; setDebugEnabled needs it
     * non-null.
     */
    private static Preferences preferences = null;

    /**
     * True when the app is debuggable; only then does buildReport also write to logcat.
     */
    private static boolean debugMode = false;

    /**
     * Internal files directory, a slash, then logFileName; null when getFilesDir() returns null.
     * ReportSender opens the log through this path.
     */
    public synchronized String getLogFilePath() {
        String filePath = null;

        File fileDir = context.getFilesDir();
        if (fileDir != null) {
            String path = fileDir.getAbsolutePath();

            path += "/";
            filePath = path + logFileName;

        }
        return filePath;
    }

    /**
     * Sets logFileName, which getLogFilePath and appendToFile read; the open and close only probe
     * the file, and a missing file is fine because appendToFile creates it in append mode.
     */
    private synchronized void prepareLogFile(String filename, int which) throws Exception {
        logFileName = filename;

        if (context == null)
            throw new Exception("no context set!");

        try {
            FileInputStream inputStream = context.openFileInput(logFileName);

            inputStream.close();

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * With bInit true the old log is deleted first, which is how ReportSender clears it after an
     * upload or when it grows too large; with false, earlier entries are kept.
     */
    synchronized void resetLogFile(String filename, boolean bInit) throws Exception {
        if (context == null)
            throw new Exception("no context set!");

        if (true == bInit) {
            context.deleteFile(filename);
        }

        prepareLogFile(filename, 0);
    }

    private String logFileName = null;

    private String tag = null;

    private synchronized void setTag(String TAG) {
        tag = TAG;
    }

    /**
     * The first context passed is kept; later ones are ignored. A null first context leaves an
     * instance with no log file name, so every report is dropped.
     */
    public synchronized static ErrorReporter getInstance(Context context) {
        if (instance == null)
            instance = new ErrorReporter(context);
        return instance;
    }

    Context context = null;

    /**
     * The context must be stored before resetLogFile, which throws without it, and ReportSender
     * starts last, once the file name is set.
     */
    private ErrorReporter(Context context) {
        try {
            if (context == null)
                return;

            this.context = context;

            if (AppUtils.isDebuggable(context)) {
                debugMode = true;
            }

            preferences = Preferences.currentInstance();

            setTag("BDMAIN");

            resetLogFile("bdlog.txt", false);

            new ReportSender(this).execute();
        } catch (Exception e) {
        }
    }

    /**
     * Wraps date, type, thread, caller file and method, message, app and OS versions and package
     * name in a "report" object and appends it; any exception drops the report.
     */
    private void buildReport(Severity level, String data) {
        if (logFileName == null)
            return;

        try {
            JSONObject finalObj = new JSONObject();

            JSONObject objReport = new JSONObject();

            String logMessage = "";

            objReport.putOpt("date", AppUtils.getTimestamp());

            switch (level) {
            case ERROR:
                objReport.putOpt("type", "ERROR");
                logMessage += "[ERROR]";
                break;
            case WARNING:
                objReport.putOpt("type", "WARNING");
                logMessage += "[WARNING]";
                break;
            case ERROR_NO_STACKTRACE:
                objReport.putOpt("type", "ERROR");
                logMessage += "[ERROR]";
                break;
            default:
                break;
            }

            String threadname = Thread.currentThread().getName();

            objReport.putOpt("thread", threadname);

            logMessage += "[Thread: " + threadname + "]";

            StackTraceElement[] e = Thread.currentThread().getStackTrace();
            // File and method come from a fixed stack depth of 5, so they are right only while the
            // call path through logError and buildReport keeps its current length.
            logMessage += " [File: " + e[5].getFileName() + "]";
            objReport.putOpt("file", e[5].getFileName());
            logMessage += " [Method: " + e[5].getMethodName() + "]";
            objReport.putOpt("method", e[5].getMethodName());
            logMessage += " [Data: " + data + "]";
            objReport.putOpt("message", data);

            // Only ERROR gets a stack trace; ERROR_NO_STACKTRACE differs from it only here.
            if (level == Severity.ERROR) {
                String stack = "";

                logMessage += " [StackTrace:\n";
                for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                    stack += ste.toString() + "\n";
                    logMessage += ste.toString() + "\n";
                }
                logMessage += " ]";
                objReport.putOpt("stacktrace", stack);
            }

            objReport.putOpt("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            objReport.putOpt("os_version", android.os.Build.VERSION.RELEASE);
            objReport.putOpt("packagename", context.getPackageName());

            finalObj.putOpt("report", objReport);

            if (debugMode) {
                String tag = this.tag;
                if (tag == null) {
                    tag = "ShieldApp";
                }

                switch (level) {
                case ERROR_NO_STACKTRACE:
                case ERROR:
                    Log.e(tag, logMessage);
                    break;

                case WARNING:
                    Log.w(tag, logMessage);

                default:
                    break;
                }

            }

            // The trailing comma leaves the file as a comma-separated run of objects, one per
            // line, not a complete JSON document.
            appendToFile(finalObj.toString() + ",");

        } catch (Exception e) {

        }
    }

    private synchronized void appendToFile(String text) {
        if (context == null)
            return;

        try {
            // The file is reopened in append mode for every report.
            FileOutputStream streamOut = context.openFileOutput(logFileName, Context.MODE_APPEND);

            OutputStreamWriter writer = new OutputStreamWriter(streamOut, "UTF-8");

            writer.write(text);
            writer.write("\n");

            writer.flush();
            writer.close();

        } catch (Exception ex) {

        }
    }

    public synchronized static void logError(String error) {
        if (instance == null)
            return;
        instance.buildReport(Severity.ERROR, error);
    }

    public synchronized static void logErrorNoStackTrace(String error) {
        if (instance == null)
            return;
        instance.buildReport(Severity.ERROR_NO_STACKTRACE, error);
    }

    /**
     * Stores the send-log-report preference; requires the constructor to have cached a Preferences
     * instance.
     */
    public synchronized static void setDebugEnabled(boolean pDebugEnabled) {
        preferences.setSendLogReport(pDebugEnabled);
    }

}
