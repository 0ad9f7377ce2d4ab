/*
 * Checks SuggestionActivity's submit rules in order: a title, then a description, then a
 * connection. A complete suggestion must reach Host's server with its fields intact, clear the
 * form, and show a dialog. It also checks that SettingActivity's consent button offers two choices
 * and confirms the chosen one with a toast.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SuggestionSettingsTest {

    @Test
    public void aSuggestionNeedsTitleAndDescriptionAConnectionAndIsStored() {
        Host.boot();
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        EditText title = activity.findViewById(R.id.et_title);
        EditText description = activity.findViewById(R.id.et_description);
        // Each failed submit reports only the first unmet requirement, as the latest toast.
        activity.findViewById(R.id.button_sugg_submit).performClick();
        assertEquals(activity.getString(R.string.enter_song_title), ShadowToast.getTextOfLatestToast());
        title.setText("Río de luna");
        activity.findViewById(R.id.button_sugg_submit).performClick();
        assertEquals(activity.getString(R.string.enter_song_desc), ShadowToast.getTextOfLatestToast());
        // The accented title and the ampersand check that field text reaches the server unchanged.
        description.setText("An old song & a new voice");

        Host.online(false);
        activity.findViewById(R.id.button_sugg_submit).performClick();
        assertEquals(activity.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        Host.online(true);

        // The count is taken before submitting so the new suggestion is found at that index
        // whatever was stored earlier.
        int stored = Host.server.suggestions.size();
        ((EditText) activity.findViewById(R.id.et_artist)).setText("Dara Sok");
        activity.findViewById(R.id.button_sugg_submit).performClick();
        // The cleared title field marks the end of the submit.
        Host.runUntil(() -> title.getText().length() == 0);
        Map<String, String> suggestion = Host.server.suggestions.get(stored);
        assertEquals("Río de luna|Dara Sok|An old song & a new voice",
                suggestion.get("title") + "|" + suggestion.get("artist") + "|" + suggestion.get("description"));
        assertEquals(0, description.getText().length());
        assertTrue(androidx.appcompat.app.AlertDialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
    }

    @Test
    public void settingsOfferTheAdConsentChoice() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.button_consent).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, dialog.getItems().length);
        // Picking the second of the two items must be confirmed by the consent-saved toast.
        dialog.clickOnItem(1);
        assertEquals(activity.getString(R.string.consent_saved), ShadowToast.getTextOfLatestToast());
    }
}
