/*
 * Lists Song items in a RecyclerView, with a loading row for each null entry, a title filter and a
 * popup menu on each row. Two lists are kept: allSongs holds every song added through addSongs,
 * and songs is what is shown, replaced by each SongByFilter result. Row clicks are reported as the
 * song's index in allSongs, which getAllSongs exposes so the listener can look the song up. The
 * popup and the download button pass work to SongHelper and PlaylistManager. A row whose song is
 * the one PlayerService is playing shows an animated equalizer instead of its cover.
 */
package app.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.solsario.pro.PlayerService;
import com.solsario.pro.R;
import com.solsario.pro.SongDetailActivity;
import com.solsario.utils.AppConfig;
import com.solsario.utils.NetworkUtils;
import com.solsario.utils.PlaylistManager;
import com.solsario.utils.SongHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import app.core.listener.DownloadCallback;
import app.core.listener.ItemClickListener;
import app.core.model.MediaType;
import app.core.model.Song;
import app.core.model.SongDetailParams;

import java.util.ArrayList;
import java.util.List;

public class SongByAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The shown list; it starts as a list of its own and is swapped for each filter result.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Every song added, unfiltered; the filter searches it and click positions index into it.
     */
    private List<Song> allSongs = new ArrayList<>();
    /**
     * Compared with "playlist" to turn the first menu item from add into remove.
     */
    private  String sourceType;
    private SongByFilter filter;
    private final ItemClickListener clickListener;
    private SongHelper songHelper;
    private DownloadCallback downloadCallback;
    private PlaylistManager playlistManager;
    /**
     * Only read for logging in getItemViewType.
     */
    private final String tab;


    public SongByAdapter(Context context,ItemClickListener listener,String sourceType,String tab) {

        // Logs the configured database, and only when AppConfig.database is set.
        if (AppConfig.database != null)
            Log.i("AdapterSongBy", "Constant.AD_HOME" + AppConfig.database.toString());

        this.context = context;
        this.sourceType = sourceType;
        this.tab = tab;
        this.clickListener = listener;

        songHelper = new SongHelper(context);
        playlistManager = new PlaylistManager(context);
    }

    /**
     * The callback fires before the connectivity check, so it runs even when the device is offline
     * and SongHelper.downloadSong is not called.
     */
    private void download(Song song){

        if (downloadCallback!=null) downloadCallback.onDownload();

        if (NetworkUtils.isConnected(context)){
            songHelper.downloadSong(song);
        }

    }

    /**
     * position is the holder's adapter position at the moment the option button was clicked. The
     * menu listener reads songs at that index only when an item is chosen, so the index must still
     * be inside songs at that time.
     */
    private void showPopupMenu(final ImageView optionButton, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context,optionButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_song,popup.getMenu());

        // inside a playlist the add item removes the song instead
       if (sourceType.equals("playlist")){
           popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
       }

        // Items the device or config cannot serve are hidden, not disabled: YouTube when its app
        // is missing, download when rewards are off.
        if (!songHelper.isYoutubeInstalled()){
            popup.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        }

        if (!AppConfig.isRewardEnabled){
            popup.getMenu().findItem(R.id.popup_download).setVisible(false);
        }


        //implement click for options
        popup.setOnMenuItemClickListener(item -> {

            Intent intent;
            SongDetailParams detailParams;

            final Song songItem = songs.get(position);

            switch (item.getItemId()){

                case R.id.popup_add_song:


                    // Removal drops the song from songs and from allSongs, so clearing the filter
                    // afterwards does not bring it back.
                    if ("playlist".equals(sourceType)){

                        playlistManager.removeFromPlaylist(songItem.getId(),true);

                        // remove song from list
                        songs.remove(position);
                        allSongs.remove(songItem);
                        // notifyItemRemoved does not rebind the rows below, so their bound
                        // position values go stale; the click listeners read getAdapterPosition
                        // for that reason.
                        notifyItemRemoved(position);

                        Toast.makeText(context,context.getString(R.string.remove_from_playlist),Toast.LENGTH_SHORT).show();


                        // check if playlist empty
                        if (songs.size() <= 0) {
                        }

                    }else  songHelper.addToPlaylist(songItem,true);


                    return true;

                case R.id.popup_download:
                    // Uses the same path as the row's download button, but the row icon is not
                    // changed from here.
                    download(songItem);

                    return true;
                case R.id.popup_share:
                    songHelper.shareSong(songs.get(position),true);
                    return true;

                case R.id.popup_youtube:
                    // Searches for the song's title in the YouTube app. The new-task flag lets the
                    // activity start from a Context that may not be an Activity.
                    Intent  youtubeintent = new Intent(Intent.ACTION_SEARCH);
                    youtubeintent .setPackage("com.google.android.youtube");
                    youtubeintent .putExtra(SearchManager.QUERY, songs.get(position).getTitle());
                    youtubeintent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(youtubeintent );
                    return true;

                case R.id.popup_album:
                    // Opens SongDetailActivity at page 1 of the song's album; a song with no album
                    // id leads nowhere.
                    if (songItem.getAlbumId()!=null){
                        intent = new Intent(context, SongDetailActivity.class);
                        detailParams = new SongDetailParams();
                        detailParams.setType(MediaType.ALBUM);
                        detailParams.setPage(1);
                        detailParams.setName(songItem.getAlbumName());
                        detailParams.setId(songItem.getAlbumId());
                        detailParams.setImage(songItem.getAlbumImage());
                        intent.putExtra("item",detailParams);
                        context.startActivity(intent);
                    }
                    return true;

                case R.id.popup_artist:
                    // The artist name is used as both the name and the id of the SINGER detail
                    // request, so the artist is looked up by its name.
                    if (songItem.getArtist()!=null){
                        intent = new Intent(context, SongDetailActivity.class);
                        detailParams = new SongDetailParams();
                        detailParams.setType(MediaType.SINGER);
                        detailParams.setPage(1);
                        detailParams.setName(songItem.getArtist());
                        detailParams.setId(songItem.getArtist());
                        detailParams.setImage(songItem.getArtistImage());
                        intent.putExtra("item",detailParams);
                        context.startActivity(intent);
                    }

                    return true;

                default:
                    // Unknown items are still reported as handled.
                    return true;
            }

        });
        //display menu
        popup.show();
    }



    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot, not the song.
        return position;
    }

    @Override
    public int getItemCount() {
        // Loading rows are counted too, since they are null entries in songs.
        return this.songs.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Logs the tab every time a row type is asked for.
        Log.i("AdapterSongBy", "layoutTab: "+tab);

        // null entries stand for the loading row
        return songs.get(position) != null ? 1 : 0;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongHolder) {

            final Song song = songs.get(position) ;
            SongHolder songHolder = (SongHolder) holder;
            // views, downloads and size are stored as strings and must parse as numbers;
            // Double.parseDouble throws on null or non-numeric text, which would stop the bind.
            songHolder.views.setText(songHelper.formatCount(Double.parseDouble(song.getViews())));
            songHolder.download.setText(songHelper.formatCount(Double.parseDouble(song.getDownloads())));
            songHolder.name.setText(songs.get(position).getTitle());
            songHolder.duration.setText(songs.get(position).getDuration());

            songHolder.size.setText(songHelper.formatSize(Double.parseDouble(song.getSize())));

            String url = songs.get(position).getArtistImage();
            String defaultImageUrl = songs.get(position).getAlbumImage();

            // load the artist image, else the album image, else the placeholder
            RequestCreator requestCreator;
            // Example: an empty artist image and a set album image load the album image; with both
            // null the placeholder drawable itself is loaded.
            if (url!=null && !url.isEmpty()){
                requestCreator = Picasso.get().load(url);
                requestCreator.placeholder(R.drawable.placeholder_song);

            }else if (defaultImageUrl!=null && !defaultImageUrl.isEmpty()){
                requestCreator = Picasso.get().load(defaultImageUrl);
                requestCreator.placeholder(R.drawable.placeholder_song);

            }else {
                requestCreator = Picasso.get().load(R.drawable.placeholder_song);
            }

            // When the chosen URL fails to load, the placeholder is shown instead.
            requestCreator.error(R.drawable.placeholder_song);
            requestCreator.into(songHolder.cover);

            // The row shows the equalizer in place of the cover only when the player is playing
            // and the current session song has this id. AppConfig.playPosition must be a valid
            // index into AppConfig.playlist while playing, or this throws.
            if (PlayerService.isPlaying() && AppConfig.playlist.get(AppConfig.playPosition).getId().equals(songs.get(position).getId())){
                songHolder.cover.setVisibility(View.GONE);
                songHolder.equalizer.setVisibility(View.VISIBLE);
                songHolder.equalizer.animateBars();
            }else {
                songHolder.cover.setVisibility(View.VISIBLE);
                songHolder.equalizer.setVisibility(View.GONE);
                songHolder.equalizer.stopBars();
            }

            songHolder.category.setText(songs.get(position).getCategory());

            songHolder.optionButton.setOnClickListener(v->{
               // The position is read when the button is clicked, not when the row was bound, so a
               // row shifted by a removal opens the menu for its current song.
               showPopupMenu(((SongHolder) holder).optionButton,holder.getAdapterPosition());
            });

            // The icon switches to done only when the download was taken, not when download()
            // skipped it because the device was offline.
            songHolder.downloadButton.setOnClickListener(v->{
                download(song);
                if (song.isDownloaded()) {
                    Drawable doneIcon = context.getResources().getDrawable(R.drawable.ic_cloud_done_black_24dp);
                    ((SongHolder) holder).downloadButton.setImageDrawable(doneIcon);
                    ((SongHolder) holder).downloadButton.setClickable(false);
                }

            });


            // Both branches set the icon and clickability because holders are recycled: a holder
            // that last showed a downloaded song would otherwise keep the done icon and stay
            // unclickable.
            if (song.isDownloaded()) {
                Drawable doneIcon = context.getResources().getDrawable(R.drawable.ic_cloud_done_black_24dp);
                songHolder.downloadButton.setImageDrawable(doneIcon);
                songHolder.downloadButton.setClickable(false);

            }else {
                Drawable downloadIcon = context.getResources().getDrawable(R.drawable.ic_cloud_download_black_24dp);
                songHolder.downloadButton.setImageDrawable(downloadIcon);
                songHolder.downloadButton.setClickable(true);
            }

            // The holder's current position is read at click time and reported as the song's
            // index in the unfiltered list, so removals and filters do not shift it.
            songHolder.itemContainer.setOnClickListener(v-> {
                // The size check drops clicks on a position past the end of songs, which a removal
                // can cause. Example: allSongs [A, B, C] filtered to [C]; clicking the only row
                // reports 2.
                if (songs.size() > holder.getAdapterPosition()) {
                    clickListener.onItemClick(allSongs.indexOf(songs.get(holder.getAdapterPosition())));
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType 1 comes from getItemViewType for a non-null song; any other value builds the
        // loading row.
        if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_song_item, parent, false);

            return new SongHolder(view);
        } else {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);

            return new ProgressHolder(view);
        }

    }


    /**
     * Appends to both lists and redraws every row. While a query is active, songs is the filter's
     * list, so the new songs are shown without the query being applied to them.
     */
    public void addSongs(List<Song>songs) {
        this.songs.addAll(songs);
        this.allSongs.addAll(songs);
        notifyDataSetChanged();
    }

    /**
     * The progress bar is only looked up and not kept, so the row is a plain loading view.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressHolder(View v) {
            super(v);
            ProgressBar progressBar;
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private final class SongHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout itemContainer;
        private final TextView views;
        private final TextView download;
        private final TextView size;
        private final TextView name;
        private final TextView duration;
        private final EqualizerView equalizer;
        private final TextView category;
        private final ImageView cover;
        private final  ImageView optionButton;
        private final  ImageView downloadButton;


        SongHolder(View view) {
            super(view);

            itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
            views = (TextView) view.findViewById(R.id.tv_views);
            download = (TextView) view.findViewById(R.id.tv_download);
            size = (TextView) view.findViewById(R.id.tv_size);
            name = (TextView) view.findViewById(R.id.tv_songlist_name);
            duration = (TextView) view.findViewById(R.id.tv_duration);
            equalizer=view.findViewById(R.id.equalizer_view);
            category = (TextView) view.findViewById(R.id.tv_songlist_cat);
            cover = (ImageView) view.findViewById(R.id.iv_songlist);
            optionButton = (ImageView) view.findViewById(R.id.iv_songlist_option);
            downloadButton = (ImageView) view.findViewById(R.id.iv_download);

            ImageView downloadIcon=(ImageView) view.findViewById(R.id.iv_download_icon);

            // The download count and its icon are hidden when rewards are off, matching the hidden
            // download menu item.
            if (!AppConfig.isRewardEnabled){
                download.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }



            setFonts();

        }

        /**
         * Loads the font from assets each time a holder is built and applies it to the title and
         * category.
         */
        private void setFonts() {
            Typeface typeface= Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf");
            name.setTypeface(typeface, Typeface.NORMAL);
            category.setTypeface(typeface, Typeface.NORMAL);
        }


    }

    /**
     * One filter is built on first use and then reused. Android's Filter runs performFiltering on
     * a worker thread and publishResults on the UI thread.
     */
    public Filter getSongFilter() {
        if (filter == null) {
            filter = new SongByFilter();
        }
        return filter;
    }


    /**
     * The unfiltered list, which the click positions index.
     */
    public List<Song> getAllSongs() {
        // The live list is returned, not a copy, so changes made by the caller change what the
        // filter searches and what click indices point at.
        return allSongs;
    }

    /**
     * Empties both lists without notifying the RecyclerView; while a filter is active, the
     * filter's result list is the one cleared as songs.
     */
    public void clear(){
        if (songs !=null) songs.clear();
        if (allSongs !=null) allSongs.clear();
    }


    private class SongByFilter extends Filter {

        /**
         * Matching is a case-insensitive substring test on the title; loading rows (null) are
         * skipped. An empty query returns a copy of allSongs. Titles must not be null.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: the query "Love" becomes "love", so "Lovely Day" (lowered to "lovely day")
            // matches, and so does "Glove".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                List<Song> filteredSongs = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    if (allSongs.get(i) == null) continue;
                    String title = allSongs.get(i).getTitle();
                    if (title.toLowerCase().contains(constraint))
                        filteredSongs.add(allSongs.get(i));
                }
                result.count = filteredSongs.size();
                result.values = filteredSongs;
            } else {
                synchronized(this) {
                    result.values = new ArrayList<>(allSongs);
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Once a query has run, songs is a new list apart from allSongs, so addSongs and
            // removals edit each list once.
            songs = (List<Song> ) results.values;
            // A full refresh, since the result may differ from the old list at any row.
            notifyDataSetChanged();
        }
    }


}
