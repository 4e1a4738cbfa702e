package com.lantavia.websecurity;

import com.bd.android.shared.ResultCallback;

/**
 * Receives the status of the WebSecurity service.
 */
final class StatusListener implements ResultCallback {
    final WebSecurityService service;

    StatusListener(final WebSecurityService service) {
        this.service = service;
    }

    @Override
    public final void onResult(final int status) {
        // 200 enables checks and 201 or 202 disable them until the next 200. Any other status
        // leaves serviceAvailable unchanged.
        switch (status) {
            case 200:
                // set this for further use of service
                this.service.serviceAvailable = true;
                break;

            case 201:
            case 202:
                this.service.serviceAvailable = false;
                break;
        }
    }

}
