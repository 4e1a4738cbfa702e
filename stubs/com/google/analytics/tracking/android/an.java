// Stand-in for an analytics library internal (obfuscated name an): the API calls the library counts.
package com.google.analytics.tracking.android;

enum an {
    SET_DRY_RUN, GET_DRY_RUN, GET_APP_OPT_OUT
}
