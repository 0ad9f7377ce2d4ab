/*
 * Handles media button broadcasts. It ignores other actions and intents without a key event, and
 * acts only on key-down while PlayerService has a live instance. The stop key sends a stop action.
 * Next and previous move AppConfig.playPosition by one within the playlist and ask the service to
 * play. Every other key toggles play and pause through startService.
 */
package com.solsario.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsario.pro.PlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

   Toast.makeText(context, "Received!",Toast.LENGTH_SHORT).show();

    String intentAction = intent.getAction();

    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
      return;
    }

    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

    if (event == null) {
      return;
    }

    int action = event.getAction();

    // Acting only on ACTION_DOWN keeps one press from firing twice on key-up.
    if (action == KeyEvent.ACTION_DOWN) {
      if (PlayerService.getInstance() != null) {
        Intent i = new Intent(context, PlayerService.class);
        i.setAction("action.ACTION_TOGGLE");
        // stop, next and previous have their own actions; the other keys play or pause. At either
        // end of the queue, next or previous plays the song there again.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
          i.setAction("action.ACTION_STOP");
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
          int step = keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ? 1 : -1;
          // Example: with 5 songs at position 4, next gives min(4, 5) = 4, so the last song plays
          // again; previous at 0 gives max(0, -1) = 0.
          AppConfig.playPosition = Math.max(0, Math.min(AppConfig.playlist.size() - 1, AppConfig.playPosition + step));
          i.setAction("action.ACTION_PLAY");
        }
        context.startService(i);
      }
    }

    // For an ordered broadcast, this stops delivery to receivers of lower priority.
    abortBroadcast();

  }
}
