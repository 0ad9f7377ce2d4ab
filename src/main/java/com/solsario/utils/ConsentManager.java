/*
 * Wraps the consent SDK form. showConsentForm builds a form with the privacy policy URL from
 * resources and both personalized and non-personalized ad options, then starts loading it. When
 * loading finishes, the listener shows the form, and closing it calls the callback's onComplete.
 * The consentForm field is shared between showConsentForm and the listener, so showForm does
 * nothing until a form has been built. isEeaUser asks the SDK whether the request location is in
 * the EEA or unknown.
 */
package com.solsario.utils;

import android.content.Context;
import android.util.Log;

import app.core.listeners.ConsentCallback;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.solsario.pro.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
  private ConsentForm consentForm;
  private Context context;
  private ConsentCallback callback;

  public ConsentManager(Context context, ConsentCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  private void showForm() {
    if (consentForm != null)
      consentForm.show();
  }

  public Boolean isEeaUser() {
    return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
  }

  public void showConsentForm() {

    // If the resource string is not a valid URL, the exception is printed and null is handed to
    // the builder.
    URL privacyUrl = null;
    try {
      privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
    builder.withListener(new ConsentFormListener() {
      @Override
      public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        Log.d("consentStatus_form", consentStatus.toString());

        // onComplete runs only when the form closes; a load or display error is only logged and
        // never reaches the callback.
        callback.onComplete();
      }

      @Override
      public void onConsentFormError(String errorDescription) {
        Log.d("errorDescription", errorDescription);
      }

      @Override
      public void onConsentFormLoaded() {
        showForm();
      }

      @Override
      public void onConsentFormOpened() {
      }
    });
    builder.withPersonalizedAdsOption();
    builder.withNonPersonalizedAdsOption();
    consentForm = builder.build();
    consentForm.load();
  }

}
