package com.lantavia.websecurity;

import android.os.Build;

import com.bd.android.shared.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the logcat output line by line and checks the browser urls found in it.
 */
final class LogcatReader implements Runnable {
    final WebSecurityService service;

    LogcatReader(final WebSecurityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // create logcat process
        try {
            Runtime.getRuntime().exec(WebSecurityService.clearLogCommand).waitFor();
            this.service.logProcess = Runtime.getRuntime().exec(WebSecurityService.logFilterCommand);
        } catch (final IOException | InterruptedException ex) {
            // A failed start reports once and ends the thread without retrying.
            WebSecurityService.onLogcatFailure(this.service);
            return;
        }

        String ln;
        BufferedReader logcatReader = null;
        // create a reader for the logcat output
        try {
            // Wraps the process output in a buffer of 1024 characters.
            logcatReader = new BufferedReader(new InputStreamReader(this.service.logProcess.getInputStream()),
                    1024);
        } catch (final Exception ex) {
            WebSecurityService.onLogcatFailure(this.service);
            return;
        }
        // read line by line the logcat output
        try {
            // readLine blocks until logcat prints a line. A null line means the stream closed and
            // ends the loop.
            while ((ln = logcatReader.readLine()) != null) {
                // Interruption is noticed only after the next line arrives. The version and
                // enabled checks run per line, so toggling web security applies without restarting
                // the reader.
                if (Thread.interrupted()) {
                    break;
                }
                // only below API level 11 and when web security is enabled
                if ((AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) && this.service.settings.isEnabled()) {
                    // hack to extract the URL from the logcat output, but
                    // verifying first if this line is the right one
                    if (ln.indexOf("BrowserActivity.onPageStarted: url =") != -1) {
                        String url = ln.substring(ln.indexOf("url = ") + 6);
                        url = WebSecurityUtils.normalizeUrl(url);
                        if ((url != null) && WebSecurityUtils.isHttpUrl(url)) {
                            // if web security service is available send
                            // async request
                            if (this.service.serviceAvailable) {
                                String theDomain = WebSecurityUtils.extractDomain(url);
                                if (this.service.whiteList.isInWhiteList(url, theDomain) == false) {
                                    // A queued url skips the remaining patterns for this line.
                                    // Clean or unavailable results fall through, so a later
                                    // pattern on the same line may report again.
                                    this.service.checkUrl(url, this.service.browserPackage);
                                    continue;
                                } else {
                                    this.service.sendCleanResult(url, this.service.browserPackage);
                                }
                            } else {
                                // report SERVICE_NOT_READY, do not retry
                                WebSecurityUtils.sendErrorResult(this.service, 201, url);
                            }
                        }

                    }
                    // if the URL was not processed yet check for some other hints
                    if (ln.indexOf(".BrowserActivity;S.query") != -1) {
                        // +8 skips "S.query=" and the url runs to the next ';'. With no ';' after
                        // it, substring throws and the catch ends the reader.
                        String url = ln.substring(ln.indexOf("S.query=") + 8);
                        url = url.substring(0, url.indexOf(";"));
                        url = WebSecurityUtils.normalizeUrl(url);
                        if ((url != null) && WebSecurityUtils.isHttpUrl(url)) {
                            // if web security service is available send
                            // async request
                            if (this.service.serviceAvailable) {
                                String theDomain = WebSecurityUtils.extractDomain(url);
                                if (this.service.whiteList.isInWhiteList(url, theDomain) == false) {
                                    this.service.checkUrl(url, this.service.browserPackage);
                                    continue;
                                } else {
                                    this.service.sendCleanResult(url, this.service.browserPackage);
                                }
                            } else {
                                // report SERVICE_NOT_READY, do not retry
                                WebSecurityUtils.sendErrorResult(this.service, 201, url);
                            }
                        }
                    }
                    // Matches any BROWSABLE line, or a BrowserActivity line that carries dat=.
                    if (ln.indexOf("BROWSABLE") != -1
                            || (ln.indexOf(".BrowserActivity") != -1 && ln.indexOf("dat=") != -1)) {
                        // extract the url, by removing "dat=" from the string
                        String url = ln.substring(ln.indexOf("dat=") + 4, ln.length());
                        // The url ends at the first space after dat=, or at the end of the line.
                        if (url.indexOf(" ") != -1) {
                            url = url.substring(0, url.indexOf(" "));
                        }
                        url = WebSecurityUtils.normalizeUrl(url);
                        if ((url != null) && WebSecurityUtils.isHttpUrl(url)) {
                            // if web security service is available send async
                            // request
                            if (this.service.serviceAvailable) {
                                String theDomain = WebSecurityUtils.extractDomain(url);
                                if (this.service.whiteList.isInWhiteList(url, theDomain) == false) {
                                    this.service.checkUrl(url, this.service.browserPackage);
                                    continue;
                                } else {
                                    this.service.sendCleanResult(url, this.service.browserPackage);
                                }
                            } else {
                                // report SERVICE_NOT_READY, do not retry
                                WebSecurityUtils.sendErrorResult(this.service, 201, url);
                            }
                        }
                    }
                    if (ln.indexOf("value for url") != -1) {
                        // +14 skips "value for url " including its trailing space. If that exact
                        // text is absent, indexOf gives -1 and the substring starts at index 13.
                        String url = ln.substring(ln.indexOf("value for url ") + 14, ln.length());
                        url = WebSecurityUtils.normalizeUrl(url);
                        if ((url != null) && WebSecurityUtils.isHttpUrl(url)) {
                            // if web security service is available send async
                            // request
                            if (this.service.serviceAvailable) {
                                String theDomain = WebSecurityUtils.extractDomain(url);
                                if (this.service.whiteList.isInWhiteList(url, theDomain) == false) {
                                    this.service.checkUrl(url, this.service.browserPackage);
                                    continue;
                                } else {
                                    this.service.sendCleanResult(url, this.service.browserPackage);
                                }
                            } else {
                                // report SERVICE_NOT_READY, do not retry
                                WebSecurityUtils.sendErrorResult(this.service, 201, url);
                            }
                        }
                    }
                    if (ln.indexOf("guessURL before queueRequest:") != -1) {
                        // +30 is the length of "guessURL before queueRequest: " including the
                        // trailing space.
                        String url = ln.substring(ln.indexOf("guessURL before queueRequest: ") + 30, ln.length());
                        // prefix a scheme when the logged url is not valid as is
                        if (!WebSecurityUtils.isHttpUrl(url)) {
                            url = "http://" + url;
                        }
                        url = WebSecurityUtils.normalizeUrl(url);

                        if ((url != null) && WebSecurityUtils.isHttpUrl(url)) {
                            // if web security service is available send async
                            // request
                            if (this.service.serviceAvailable) {
                                String theDomain = WebSecurityUtils.extractDomain(url);
                                if (this.service.whiteList.isInWhiteList(url, theDomain) == false) {
                                    this.service.checkUrl(url, this.service.browserPackage);
                                    continue;
                                } else {
                                    this.service.sendCleanResult(url, this.service.browserPackage);
                                }
                            } else {
                                // report SERVICE_NOT_READY, do not retry
                                WebSecurityUtils.sendErrorResult(this.service, 201, url);
                            }
                        }
                    }
                }
            } // while
        } catch (final Exception exc) {
            // Any exception, including substring errors from malformed lines, ends the reading
            // loop and reports failure.
            WebSecurityService.onLogcatFailure(this.service);
        } finally {
            // The reader is closed on every exit path once it has been created.
            if (logcatReader != null) {
                try {
                    logcatReader.close();
                } catch (final Exception exc) {
                    WebSecurityService.onLogcatFailure(this.service);
                }
            }
        }
    }
}
