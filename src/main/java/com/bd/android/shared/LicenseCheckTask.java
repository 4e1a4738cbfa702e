/*
 * Runs one license action against the license server off the main thread and feeds the result
 * back. performAction waits on the activator's checkLock until no other request is in flight, sets
 * sending, and may chain follow-up LINK or CHECK requests depending on the codes returned.
 * onPostExecute, on the main thread, reports the code, lets the activator handle 200 and 201, and
 * clears sending so the next waiting task can proceed.
 */
package com.bd.android.shared;

import android.os.AsyncTask;

/**
 * Task that sends license requests to the license server in the background.
 */
final class LicenseCheckTask extends AsyncTask {

    final LicenseProdActivator service;
    private String[] keys = null;
    private LicenseListener callback = null;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] actions) {
        return performAction((LicenseAction[]) actions);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        Integer actionResult = (Integer) result;
        if (callback != null) {
            callback.onLicenseResult(actionResult);
        }
        // The listener hears every code, including retryable errors, but only 200 and 201 reach
        // handleResult.
        if (actionResult.intValue() == 201 || actionResult.intValue() == 200) {
            service.handleResult(actionResult);
        }
        // sending is cleared here rather than in performAction, which keeps other tasks waiting
        // through the whole request chain and the delivery of its result; early returns also pass
        // through here.
        synchronized (service.checkLock) {
            if (service.sending) {
                service.sending = false;
                service.checkLock.notify();
            }
        }
    }

    public LicenseCheckTask(final LicenseProdActivator service, String[] serials, LicenseListener listener) {
        super();
        this.service = service;
        keys = serials;
        callback = listener;
    }

    private Integer performAction(LicenseAction... actions) {
        boolean forceCheck = false;
        // only one request is sent at a time
        synchronized (this.service.checkLock) {
            while (this.service.sending) {
                try {
                    this.service.checkLock.wait();
                } catch (InterruptedException e) {
                }
            }
            this.service.sending = true;
        }
        // Only the first action passed to execute is used.
        LicenseAction action = actions[0];
        HttpManager httpManager = new HttpManagerBuilder().setHost(AppUtils.getLicenseUrl()).build();
        boolean fallbackForSerial = false;
        // The fallback applies when unlinking while the TSMD and non-TSMD stored licenses share
        // one serial that is not among keys; a 203 reply then clears keys[0] and checks without
        // forcing.
        if (LicenseAction.UNLINK == action) {
            LicenseInfo licenseInfoTSMD = this.service.storage.loadProductLicense(true);
            LicenseInfo licenseInfoNonTSMD = this.service.storage.loadProductLicense(false);
            if (licenseInfoTSMD.serial.equals(licenseInfoNonTSMD.serial)) {
                if (!LicenseProdActivator.containsSerial(keys, licenseInfoNonTSMD.serial)) {
                    fallbackForSerial = true;
                }
            }
        }
        int receivedResult = this.service.sendRequest(httpManager, action, keys, false);
        Integer result = receivedResult;
        if (AppUtils.isRetryableError(receivedResult)) {
            return result;
        }
        // On 203, every action except LOGOUT triggers a CHECK of the stored non-TSMD serial,
        // forced unless the fallback applies. clearLicense runs before that serial is reloaded.
        // For LOGOUT, 203 counts as 200.
        if (203 == receivedResult) {
            if (action != LicenseAction.LOGOUT) {
                if (fallbackForSerial) {
                    this.service.clearLicense(keys[0]);
                }
                LicenseInfo currentLicense = this.service.storage.loadProductLicense(false);
                LicenseProdActivator activator = this.service;
                String[] serials = new String[1];
                serials[0] = currentLicense.serial;
                if (!fallbackForSerial) {
                    forceCheck = true;
                }
                receivedResult = activator.sendRequest(httpManager, LicenseAction.CHECK, serials, forceCheck);
            } else {
                receivedResult = 200;
            }
        } else if (204 == receivedResult) {
            // A 204 reply retries the same keys as a LINK.
            receivedResult = this.service.sendRequest(httpManager, LicenseAction.LINK, keys, false);
        }
        Integer checkedResult = receivedResult;
        if (AppUtils.isRetryableError(receivedResult)) {
            return checkedResult;
        }
        // A final CHECK of keys runs only for UNLINK or CHECK actions whose result is not -202,
        // and only when remaining time is not positive or the code is 205. A 205 first clears
        // keys[0]; for example, a CHECK returning 205 with five days left clears the license and
        // checks again.
        if (!(-202 == receivedResult || ((LicenseAction.UNLINK != action && LicenseAction.CHECK != action) || (this.service.getRemainingMillis() > 0 && 205 != receivedResult)))) {
            if (205 == receivedResult) {
                this.service.clearLicense(keys[0]);
            }
            receivedResult = this.service.sendRequest(httpManager, LicenseAction.CHECK, keys, false);
        }
        return Integer.valueOf(receivedResult);
    }
}
