/*
 * Checks the first home row's formatted view count and size, its five-entry overflow menu, and its
 * download icon. The menu entries add the song to the playlist, share it, search for it in another
 * app, and open its album or artist in SongDetailActivity. Host.rowMenu opens the menu, and
 * Host.choose picks an entry by the string resource title.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsario.utils.PlaylistManager;

import app.core.model.MediaType;
import app.core.model.SongDetailParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    @Test
    public void theRowMenuAddsDownloadsSharesSearchesAndOpensAlbumAndArtist() {
        Host.boot();
        MainActivity main = Host.main();
        RecyclerView home = main.findViewById(R.id.rv_latest);
        assertEquals("82.3K", Host.text(home, 0, R.id.tv_views));
        assertEquals("2.9 MB", Host.text(home, 0, R.id.tv_size));

        // The menu must offer five entries; adding to the playlist puts the song first in
        // PlaylistManager's playlist.
        Host.rowMenu(home, 0);
        assertEquals(5, Host.popup().getAdapter().getCount());
        Host.choose(main.getString(R.string.add_to_playlist));
        assertEquals("Golden Rain", new PlaylistManager(main).getPlaylist().get(0).getTitle());

        // One click queues a single DownloadManager request whose URI ends in the song's mp3 path,
        // and swaps the icon to the done drawable.
        ImageView download = home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_download);
        download.performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("media/10.mp3"));
        assertEquals(R.drawable.ic_cloud_done_black_24dp, shadowOf(download.getDrawable()).getCreatedFromResId());

        Host.rowMenu(home, 0);
        Host.choose(main.getString(R.string.share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Golden Rain"));

        // A package with this name is installed so the search entry finds an app to start, with
        // the song title as the search query.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(main.getPackageManager()).installPackage(youtube);
        Host.rowMenu(home, 0);
        Host.choose(main.getString(R.string.youtube));
        assertEquals("Golden Rain", shadowOf(main).getNextStartedActivity().getStringExtra(SearchManager.QUERY));

        // The album entry passes type ALBUM with the album id and name; the artist entry passes
        // type SINGER with the artist name as its id.
        Host.rowMenu(home, 0);
        Host.choose(main.getString(R.string.go_album));
        SongDetailParams album = (SongDetailParams) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
        assertEquals(MediaType.ALBUM + " 2 City Lights", album.getType() + " " + album.getId() + " " + album.getName());
        Host.rowMenu(home, 0);
        Host.choose(main.getString(R.string.go_artist));
        SongDetailParams artist = (SongDetailParams) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
        assertEquals(MediaType.SINGER + " Vichea Kim", artist.getType() + " " + artist.getId());
    }
}
