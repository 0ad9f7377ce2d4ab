/* Stand-in for the Google consent SDK (not served here): a plain dialog offers the two ad choices. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
