/*
 * Checks the rewarded-ad counting in the running app and the expiry rule of RewardManager's stored
 * date.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.solsario.pro.Host;
import com.solsario.pro.MainActivity;
import com.solsario.pro.R;
import com.solsario.utils.AppConfig;
import com.solsario.utils.RewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void downloadsAreCountedForTheRewardedAdOnlyWhileItIsOn() {
        Host.boot();
        MainActivity main = Host.main();
        RecyclerView home = main.findViewById(R.id.rv_latest);
        int counted = AppConfig.rewardAdCounter;
        for (int row = 0; row < AppConfig.rewardAdInterval; row++) {
            // Scrolls the row into view and waits for its holder, so the lookup on the next line
            // finds it.
            Host.text(home, row, R.id.tv_songlist_name);
            home.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_download).performClick();
        }
        // The download clicks are expected to raise the counter by three.
        assertEquals(counted + 3, AppConfig.rewardAdCounter);
        AppConfig.showVideoAd = false;
        Host.text(home, 3, R.id.tv_songlist_name);
        home.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_download).performClick();
        // The flag is turned back on before the assert, so a failing check does not leave later
        // tests with the video ad off.
        AppConfig.showVideoAd = true;
        assertEquals(counted + 3, AppConfig.rewardAdCounter);
    }

    @Test
    public void aRewardHoldsUntilItsDateAndThenExpires() {
        Context context = RuntimeEnvironment.getApplication();
        RewardManager rewards = new RewardManager(context);
        // With no expiry stored, there is no reward.
        assertFalse(rewards.isActive());
        rewards.grantReward();
        assertTrue(rewards.isActive());
        assertEquals(AppConfig.getTomorrowDate(), rewards.getRewardStatus());

        // commit writes at once; an expiry of today is not active, because getRewardStatus needs
        // today to be strictly before the expiry date.
        context.getSharedPreferences("reward", Context.MODE_PRIVATE).edit().putString("expires", AppConfig.getCurrentDate()).commit();
        assertFalse(rewards.isActive());
        assertEquals(AppConfig.getNoRewardStatus(), rewards.getRewardStatus());
    }
}
