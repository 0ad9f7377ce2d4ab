/*
 * Lists Song items in a RecyclerView, with a loading row for each null entry, a title filter and a
 * popup menu on each row. The constructor stores the caller's list as both songs and allSongs, so
 * until a filter runs the adapter and the caller share one list object. SongFilter swaps songs for
 * a new list on a non-empty query and back to allSongs itself on an empty one. indexOfSong turns
 * row clicks into an index in allSongs. The popup, the download button and the equalizer rely on
 * SongHelper, PlaylistManager and PlayerService state.
 */
package app.adapter;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class SongListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list; the filter searches it and click indices point into it.
     */
    private List<Song> allSongs;
    /**
     * Starts as the same object as allSongs and is replaced by each filter result.
     */
    private List<Song> songs;
    private  String sourceType;
    private SongFilter filter;
    private final ItemClickListener clickListener;

    private SongHelper songHelper;
    private DownloadCallback callback;
    private PlaylistManager playlistManager;


    /**
     * layoutTab is accepted but never read. sourceType must not be null, because the menu calls
     * equals on it.
     */
    public SongListAdapter(Context context,
                           ItemClickListener listener,
                           List<Song> songList,
                           @NonNull String sourceType,
                           String layoutTab) {
        this.context = context;
        this.songs = songList;
        this.allSongs = songList;
        this.sourceType = sourceType;
        this.clickListener = listener;
        songHelper = new SongHelper(context);
        playlistManager = new PlaylistManager(context);
    }


    /**
     * Linear search by id over allSongs that returns the first match, or 0 when nothing matches,
     * so an unknown id reports the same index as the first song. Example: ids [a, b, c] with key
     * "c" give 2, and key "z" gives 0. key must not be null, and any null entry before the match
     * throws on getId.
     */
    private int indexOfSong(String key){

        int index = 0;

        for (int i=0;i< allSongs.size();i++){

            if (key.equals(allSongs.get(i).getId())){
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * position is the holder's adapter position when the option button was clicked. It is used
     * against songs only once a menu item is chosen, so the index must still be inside songs then.
     */
    private void showPopupMenu(ImageView optionButton,final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, optionButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_song, popup.getMenu());

        // inside a playlist the add item removes the song instead
        if (sourceType.equals("playlist")){
            popup.getMenu().findItem(R.id.popup_add_song).setTitle(context.getString(R.string.remove));
        }

        // Items the device or config cannot serve are hidden: YouTube when its app is missing,
        // download when rewards are off.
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
            Song songItem = songs.get(position);

            switch (item.getItemId()){

                case R.id.popup_add_song:

                    // If no filter is active, songs is allSongs and the removal hits both lists.
                    // If a filter is active, the song is taken from allSongs as well.
                    if ("playlist".equals(sourceType)){

                        playlistManager.removeFromPlaylist(songItem.getId(),true);

                        // remove song from list
                        songs.remove(position);
                        allSongs.remove(songItem);
                        // The rows below are shifted without being rebound, which is why the click
                        // listeners read getAdapterPosition.
                        notifyItemRemoved(position);

                        Toast.makeText(context,context.getString(R.string.remove_from_playlist),Toast.LENGTH_SHORT).show();

                        // check if playlist empty
                        if (songs.size() <= 0) {
                        }
                    }else   songHelper.addToPlaylist(songItem,true);

                    return true;

                case R.id.popup_download:
                    // Unlike the row's download button, this does not switch the row's icon.
                    download(songItem);
                    return true;
                case R.id.popup_share:
                    songHelper.shareSong(songs.get(position),true);
                    return true;

                case R.id.popup_youtube:
                    // Searches for the title in the YouTube app; the new-task flag lets the
                    // activity start from a Context that may not be an Activity.
                    Intent  youtubeintent = new Intent(Intent.ACTION_SEARCH);
                    youtubeintent.setPackage("com.google.android.youtube");
                    youtubeintent.putExtra(SearchManager.QUERY, songs.get(position).getTitle());
                    youtubeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(youtubeintent);
                    return true;

                case R.id.popup_album:
                    // Opens SongDetailActivity at page 1 of the album; a song with no album id
                    // leads nowhere.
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
                    // The artist name is used as both name and id of the SINGER request, so the
                    // artist is looked up by name.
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

    private void download(Song song){

        // The callback fires before the connectivity check, so it runs even when offline and
        // nothing is downloaded.
        if (callback!=null) callback.onDownload();

        if (NetworkUtils.isConnected(context)){
            songHelper.downloadSong(song);
        }

    }

    /**
     * One filter is built on first use and reused; performFiltering runs on a worker thread and
     * publishResults on the UI thread.
     */
    public Filter getSongFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }


    /**
     * Registers the listener that download notifies first on every request; it may stay null.
     */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Loading rows are counted too, since they are null entries in songs.
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot, not the song.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // null entries stand for the loading row
        return songs.get(position) != null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongHolder) {

            final Song song = songs.get(position);

            SongHolder viewHolder = (SongHolder) holder;

            // views, downloads and size must be numeric strings; Double.parseDouble throws on null
            // or other text.
            viewHolder.views.setText(songHelper.formatCount(Double.parseDouble(song.getViews())));
            viewHolder.download.setText(songHelper.formatCount(Double.parseDouble(song.getDownloads())));
            viewHolder.name.setText(songs.get(position).getTitle());
            viewHolder.duration.setText(songs.get(position).getDuration());
            viewHolder.size.setText(songHelper.formatSize(Double.parseDouble(song.getSize())));


            String url = song.getArtistImage();
            String defaultImageUrl = song.getAlbumImage();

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
            requestCreator.into(viewHolder.cover);

            // AppConfig.playPosition must index AppConfig.playlist while playing. Playing songs
            // show the equalizer in place of the cover.
            if (PlayerService.isPlaying() && AppConfig.playlist.get(AppConfig.playPosition).getId().equals(song.getId())){

                viewHolder.cover.setVisibility(View.GONE);
                viewHolder.equalizer.setVisibility(View.VISIBLE);
                viewHolder.equalizer.animateBars();

            }else {
                viewHolder.cover.setVisibility(View.VISIBLE);
                viewHolder.equalizer.setVisibility(View.GONE);
                viewHolder.equalizer.stopBars();
            }

            viewHolder.category.setText(songs.get(position).getCategory());

            viewHolder.optionButton.setOnClickListener(v->{
                // The position is taken when the button is clicked, so a shifted row opens the
                // menu for its current song.
                showPopupMenu(((SongHolder) holder).optionButton,holder.getAdapterPosition());
            });

            // The done icon is applied only once a download actually started.
            viewHolder.downloadButton.setOnClickListener(v->{
                download(song);
                if (song.isDownloaded()) {
                    Drawable doneIcon = context.getResources().getDrawable(R.drawable.ic_cloud_done_black_24dp);
                    ((SongHolder) holder).downloadButton.setImageDrawable(doneIcon);
                    ((SongHolder) holder).downloadButton.setClickable(false);
                }
            });

            // Both branches are needed because holders are recycled and would otherwise keep the
            // previous song's icon and clickability.
            if (song.isDownloaded()) {
                 Drawable doneIcon = context.getResources().getDrawable(R.drawable.ic_cloud_done_black_24dp);
                viewHolder.downloadButton.setImageDrawable(doneIcon);
                viewHolder.downloadButton.setClickable(false);

            }else {
                 Drawable downloadIcon = context.getResources().getDrawable(R.drawable.ic_cloud_download_black_24dp);
                viewHolder.downloadButton.setImageDrawable(downloadIcon);
                viewHolder.downloadButton.setClickable(true);
            }


            // report the position in the unfiltered list
            viewHolder.itemContainer.setOnClickListener(v->{
                // Example: allSongs [a, b, c] filtered to [c]; the only row reports 2. The row's
                // current position must still be inside songs when it is clicked.
                clickListener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
            });

        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {

        // viewType 1 comes from getItemViewType for a non-null song; any other value builds the
        // loading row.
        if (viewType== 1){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_song_item, parent, false);

            return new SongHolder(view);
        } else {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);

            return new ProgressHolder(view);
        }

    }



    private static class ProgressHolder extends RecyclerView.ViewHolder {

        /**
         * The progress bar is only looked up and not kept, so the row is a plain loading view.
         */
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
         * Loads the font from assets for each new holder and applies it to the title and category.
         */
        private void setFonts() {
            Typeface typeface= Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf");
            name.setTypeface(typeface, Typeface.NORMAL);
            category.setTypeface(typeface, Typeface.NORMAL);
        }


    }



    private class SongFilter extends Filter {

        /**
         * This performs a case-insensitive substring match on titles, which must not be null;
         * loading rows (null) are skipped. An empty query returns allSongs itself.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            // Example: the query "ROCK" becomes "rock", so "Rocket Man" (lowered to "rocket man")
            // matches, and so does "Hard Rock".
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
                    // Once published, this makes songs and allSongs the same object again, so
                    // later removals and the caller's changes act on one list.
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After filtering, songs may be a separate list; popup removals take the song from
            // allSongs as well.
            songs = (List<Song>) results.values;
            // A full refresh, since the new list may differ from the old one at any row.
            notifyDataSetChanged();
        }
    }



}
