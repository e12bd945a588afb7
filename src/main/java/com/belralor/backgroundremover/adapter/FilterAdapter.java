/*
 * Binds a fixed array of FilterImage entries to square thumbnails in a RecyclerView, one per
 * entry. A tap routes to FilterFragment.filterImage with that entry's filter id.
 */
package com.belralor.backgroundremover.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belralor.backgroundremover.model.FilterImage;
import com.belralor.backgroundremover.view.FilterFragment;

/**
 * The filter thumbnails; a tap shows that filter on the picture.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private static final int THUMBNAIL_DP = 64;
    private final FilterImage[] images;
    private final FilterFragment filterFragment;

    public FilterAdapter(FilterImage[] images, FilterFragment filterFragment) {
        this.images = images;
        this.filterFragment = filterFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView thumbnail = new ImageView(parent.getContext());
        // The side is THUMBNAIL_DP converted to pixels by the screen density, e.g. 64 x 2.0 = 128
        // px; the padding below is in raw pixels.
        int size = Math.round(THUMBNAIL_DP * parent.getResources().getDisplayMetrics().density);
        thumbnail.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        thumbnail.setPadding(4, 4, 4, 4);
        return new ViewHolder(thumbnail);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterImage image = images[position];
        holder.thumbnail.setImageResource(image.drawable);
        // The listener is set again on each bind because recycled holders move between positions;
        // capturing image keeps the tap tied to the entry now shown.
        holder.thumbnail.setOnClickListener(v -> filterFragment.filterImage(image.filter));
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(ImageView thumbnail) {
            super(thumbnail);
            this.thumbnail = thumbnail;
        }
    }
}
