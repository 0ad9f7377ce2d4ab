package com.solsario.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reward a user earns by watching a rewarded ad: it lasts until the end of the day it was granted
 * (it expires on AppConfig.getTomorrowDate()), and no ad is asked for while it holds.
 */
public class RewardManager {
  private final SharedPreferences preferences;

  public RewardManager(Context context) {
    preferences = context.getSharedPreferences("reward", Context.MODE_PRIVATE);
  }

  public void grantReward() {
    // Only one expiry is kept, so granting again moves it to tomorrow's date.
    preferences.edit().putString("expires", AppConfig.getTomorrowDate()).apply();
  }

  /** The date the reward expires on, or AppConfig.getNoRewardStatus() when none holds. */
  public String getRewardStatus() {
    String expires = preferences.getString("expires", null);
    if (expires == null) {
      return AppConfig.getNoRewardStatus();
    }
    // Both dates are parsed with the default locale's month names, so the stored date and the
    // current date must be written in the same locale.
    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    try {
      Date today = format.parse(AppConfig.getCurrentDate());
      // The test is strictly before: on the expiry date itself the reward has already ended.
      if (today.before(format.parse(expires))) {
        return expires;
      }
    } catch (ParseException e) {
      // an unreadable date holds no reward
    }
    return AppConfig.getNoRewardStatus();
  }

  public boolean isActive() {
    return !getRewardStatus().equals(AppConfig.getNoRewardStatus());
  }
}
