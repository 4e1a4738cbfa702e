/*
 * Uploads ErrorReporter's log file on a background AsyncTask and clears it once the server
 * confirms receipt.
 */
package com.bd.android.shared;

import android.os.AsyncTask;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

final class ReportSender extends AsyncTask<Void, Void, Void> {

    final ErrorReporter reporter;

    ReportSender(ErrorReporter err) {
        super();
        this.reporter = err;
    }

    @Override
    protected final Void doInBackground(final Void... params) {

        return sendReportFile();
    }

    private Void sendReportFile() {
        try {

            File reportfile = new File(reporter.getLogFilePath());

            if (reportfile.isFile()) {

                long reportfileSize = reportfile.length();

                // Above 80 KiB (81920 bytes) the log is deleted unsent; below 8 KiB (8192 bytes)
                // it is left to grow, so uploads happen only between those sizes and with a
                // network.
                if (reportfileSize > 80 * 1024) {
                    reporter.resetLogFile("bdlog.txt", true);
                    return null;
                }

                if (reportfileSize >= 8 * 1024) {

                    if (AppUtils.isNetworkAvailable(reporter.context)) {

                        HttpResult reportResult = new HttpManagerBuilder().useHttp().build()
                                .postFile(Endpoints.errorsEndpoint, reportfile);

                        // The log is cleared only for HTTP 200 with status_message "OK"; any other
                        // reply keeps it for the next run.
                        if (HttpURLConnection.HTTP_OK == reportResult.statusCode) {

                            JSONObject responseHistoryLog = new JSONObject(reportResult.content);
                            if (responseHistoryLog.has("status_message")
                                    && responseHistoryLog.getString("status_message").equals("OK")) {

                                // delete old log data
                                reporter.resetLogFile("bdlog.txt", true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is itself logged, so it lands in the same file this task tried to send.
            ErrorReporter.logError("Can not send log event report in BDMain - ThreadReadReportFile! : " + e.toString());
        }

        return null;
    }
}
