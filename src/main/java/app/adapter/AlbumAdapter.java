/*
 * Shows EqualizerEvent items as album tiles in a RecyclerView, with a progress-bar row wherever
 * the list holds null. getItemViewType returns 1 for an item and 0 for null, and
 * onCreateViewHolder picks AlbumHolder or ProgressHolder from that value, so the two methods must
 * agree on those numbers. Items come in through addAlbums and go out through clear. Tile clicks
 * report the bound position to the ItemClickListener given to setClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solsario.pro.R;
import com.solsario.utils.SongHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.listener.ItemClickListener;
import app.core.model.EqualizerEvent;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries may be null; a null entry is drawn as the loading row, which both getItemViewType
     * and isLoadingItem check.
     */
    private List<EqualizerEvent>  albums = new ArrayList<>();
    private final Context context;
    private ItemClickListener clickListener;

    /**
     * Cover width and height, computed once from the context in the constructor, so every tile is
     * square and the same size.
     */
    private int imageSize;


    public AlbumAdapter(Context context) {
        this.context = context;

        SongHelper songHelper = new SongHelper(context);
        imageSize = songHelper.getGridItemSize(2,5);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        // The row's position is used as its id, so after items are added or removed an id follows
        // the slot, not the album.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // null entries stand for the loading row
        return albums.get(position) != null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AlbumHolder) {

            AlbumHolder albumHolder = (AlbumHolder) holder;
            // A new RelativeLayout.LayoutParams of imageSize by imageSize replaces the cover's
            // params on each bind, so no rules from the layout file are kept on the cover.
            albumHolder.cover.setLayoutParams(new  RelativeLayout.LayoutParams(imageSize,imageSize));

            albumHolder.name.setText(albums.get(position).getName());

            albumHolder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Picasso shows placeholder_song until the image from getImage() has loaded into the
            // cover.
            RequestCreator requestCreator = Picasso.get().load(albums.get(position).getImage());
            requestCreator.placeholder(R.drawable.placeholder_song);
            requestCreator.into(albumHolder.cover);

            // Keeps the Battambang face that setFonts set in the holder constructor and adds bold
            // style to it.
            albumHolder.name.setTypeface(albumHolder.name.getTypeface(), Typeface.BOLD);


            // The click reports the position captured at bind time. It does nothing while no
            // listener has been set.
            albumHolder.itemContainer.setOnClickListener(v->{
                if (clickListener!=null)  clickListener.onItemClick(position);
            });

        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType 1 comes from getItemViewType for a non-null album; any other value builds the
        // loading row.
        if (viewType== 1){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_album_item, parent, false);

            return new AlbumHolder(view);
        } else {

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);

            return new ProgressHolder(view);
        }

    }

    /**
     * Only appends to the list and makes no notify call, so the caller must tell the RecyclerView
     * about the new items. A null list throws from addAll.
     */
    public void addAlbums(List<EqualizerEvent> list) {
        this.albums.addAll(list);

    }


    private static class ProgressHolder extends RecyclerView.ViewHolder {


        private static      ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);

            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }


    }


    /**
     * Empties the list without notifying the RecyclerView, so the caller has to refresh it.
     */
    public void clear(){
        if (albums !=null) albums.clear();
    }

    /**
     * position must be inside the list, or get throws.
     */
    public boolean isLoadingItem(int position) {

        return albums.get(position) == null;
    }


    class AlbumHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemContainer;
        private TextView name;
        private RoundedImageView cover;

        AlbumHolder(View view) {
            super(view);
            itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
            name = (TextView) view.findViewById(R.id.tv_name);
            cover = (RoundedImageView) view.findViewById(R.id.iv_cover);

            setFonts();
        }

        /**
         * Loads the font from assets each time a holder is built and applies it to the name view.
         */
        private void setFonts() {
            Typeface typeface= Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf");
            name.setTypeface(typeface, Typeface.NORMAL);
        }


    }








}
