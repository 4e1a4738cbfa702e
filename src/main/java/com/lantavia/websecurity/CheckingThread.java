package com.lantavia.websecurity;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.bd.android.shared.Endpoints;
import com.bd.android.shared.ErrorReporter;
import com.bd.android.shared.HttpManager;
import com.bd.android.shared.HttpManagerBuilder;
import com.bd.android.shared.HttpResult;

import org.json.JSONObject;

/**
 * Requests the status of one url in the background. AsyncTask hands the result to
 * WebSecurityUtils.broadcastResult on the main thread.
 */
final class CheckingThread extends AsyncTask {
    final WebSecurityService service;

    CheckingThread(final WebSecurityService service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return this.checkUrl((String) params[0], (String) params[1]);
    }

    @Override
    protected final void onPostExecute(final Object resultObject) {
        final UrlScanResult result = (UrlScanResult) resultObject;
        WebSecurityUtils.broadcastResult(this.service, result);
    }

    /**
     * params must hold the url first and the browser package second. Fewer entries throw before the try
     * block.
     */
    private UrlScanResult checkUrl(String... params) {
        String url = params[0];
        String browserPackage = params[1];

        UrlScanResult result;

        if (url == null) {
            // no url to check
            result = new UrlScanResult();
            // -1000 marks a missing url. url and browserPackage stay unset in this result.
            result.status = -1000;
        } else {
            result = new UrlScanResult();

            try {
                final HttpManager httpManager = new HttpManagerBuilder().build();
                JSONObject postData = new JSONObject();
                postData.putOpt("url", url);
                final HttpResult response = httpManager.postString(Endpoints.statusEndpoint, postData.toString());

                // url and browserPackage are set only after the request returns. If postString throws, the
                // result goes back without them.
                result.url = url;
                result.browserPackage = browserPackage;
                // Any status other than 200 is passed through with no categories parsed.
                if (200 != response.statusCode) {
                    result.status = response.statusCode;
                } else {
                    result.status = response.statusCode;
                    result.threatTypes = WebSecurityUtils.parseStatusCodes(response.content);

                    if (result.threatTypes.contains(1)) {
                        // the domain itself is not grey-listed: remember it as clean
                        if (response.content.contains("\"domain_grey\":false")) {
                            String theDomain = WebSecurityUtils.extractDomain(url);
                            // The url argument is a single space, so only the domain is recorded,
                            // stamped with the current time.
                            service.whiteList.insertUrl(" ", theDomain, System.currentTimeMillis());
                        }
                    } else {
                        // remove the url from the browser history, with and without the trailing slash
                        ContentResolver cr = this.service.getContentResolver();
                        // Both the slash and no-slash forms are deleted. An empty url throws here
                        // and lands in the catch, with the status and categories already set.
                        if (url.charAt(url.length() - 1) == '/') {
                            android.provider.Browser.deleteFromHistory(cr, url);
                            android.provider.Browser.deleteFromHistory(cr, url.substring(0, url.length() - 1));
                        }
                        if (url.charAt(url.length() - 1) != '/') {
                            android.provider.Browser.deleteFromHistory(cr, url);
                            android.provider.Browser.deleteFromHistory(cr, url + "/");
                        }
                    }

                }
            } catch (final Exception exc) {
                // Errors are only logged. The partly filled result is still returned and handled.
                ErrorReporter.logError("WebSecuritySDK - WebSecurityService$CheckingThread - doInBackground: " + exc.toString());
            }
        }

        return result;
    }

}
