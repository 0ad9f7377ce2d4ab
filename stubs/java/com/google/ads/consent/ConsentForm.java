/* Stand-in for the Google consent SDK (not served here): a plain dialog offers the two ad choices. */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;

/**
 * Shows the choices set on the Builder in a plain list dialog, and load calls onConsentFormLoaded
 * at once, where the Google consent SDK first loads its web form; picking or cancelling always
 * closes with false for the ad-free flag.
 */
public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        builder.listener.onConsentFormLoaded();
    }

    /** A dialog with the offered choices; the one taken closes the form with its status. */
    public void show() {
        ArrayList<ConsentStatus> choices = new ArrayList<>();
        if (builder.personalized) {
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = choices.get(i) == ConsentStatus.PERSONALIZED ? "Personalized ads" : "Non-personalized ads";
        }
        new AlertDialog.Builder(builder.context)
                .setTitle("Ads (privacy policy: " + builder.privacyUrl + ")")
                .setItems(labels, (dialog, which) -> builder.listener.onConsentFormClosed(choices.get(which), false))
                .setOnCancelListener(dialog -> builder.listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false))
                .show();
        builder.listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {
        };
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
