package com.lantavia.websecurity;

import com.bd.android.shared.AppUtils;

/**
 * Checks a url against the local clean database and, if it is not found there,
 * sends it for scanning.
 */
final class UrlCheckTask implements Runnable {
    /**
     * The owning service supplies the availability flag and the clean database that run() reads.
     */
    final WebSecurityService service;
    /**
     * Url to be checked.
     */
    private String url = null;

    /**
     * Package name of the browser the url came from.
     */
    private String browserPackage = null;

    /**
     * Creates a Runnable that checks the url against the local database and, if not found, sends it for scanning.
     *
     * @param service   the owning service
     * @param url       url to be checked
     * @param browserPackage the package of the browser the url came from
     */
    public UrlCheckTask(final WebSecurityService service, final String url, final String browserPackage) {
        this.service = service;
        this.url = url;
        this.browserPackage = browserPackage;
    }

    @Override
    public final void run() {
        // A null url ends the task with no report at all. An unextractable or invalid url does the
        // same below.
        if (this.url == null) {
            return;
        }

        // The lookup, the scan and every report use the extracted url, not the raw one passed in.
        String revisedUrl = WebSecurityUtils.normalizeUrl(this.url);
        if (revisedUrl == null || !WebSecurityUtils.isHttpUrl(revisedUrl)) {
            return;
        }

        // StatusListener sets this flag. While it is false, nothing is looked up or scanned and
        // only status 201 is reported.
        if (this.service.serviceAvailable) {
            String theDomain = WebSecurityUtils.extractDomain(revisedUrl);

            AppUtils.logError("WebSecurityService", "LOG_GEO: DOMENIU DIN URL : " + revisedUrl + " ESTE : " + theDomain);

            // already known as clean: report it without scanning
            if (this.service.whiteList.isInWhiteList(revisedUrl, theDomain)) {
                AppUtils.logError("WebSecurityService", "LOG_GEO: TRIMIT CLEAN DIN BAZA_DE_DATE: " + revisedUrl);
                this.service.sendCleanResult(revisedUrl, this.browserPackage);
            } else {
                // not known as clean: send it for scanning
                AppUtils.logError("WebSecurityService", "LOG_GEO: DE TRIMIS URL LA SCANARE: " + revisedUrl);
                this.service.scanUrl(revisedUrl, this.browserPackage);
            }
        } else {
            // service not ready
            WebSecurityUtils.sendErrorResult(this.service, 201, revisedUrl);
        }
    }
}
