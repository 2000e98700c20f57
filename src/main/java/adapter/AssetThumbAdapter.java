/*
 * Each asset path gets a square ImageView, and binding fills it with a picture from BitmapLoader.
 * The picture is decoded within size by size pixels, where size is 60 dp by default or whatever a
 * subclass passes in. The click listener is looked up only when a tap happens, so it can be set or
 * replaced after the items are bound.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bitmap.BitmapLoader;
import common.DisplayUtils;

/**
 * Shows the thumbnail of each asset path, as a square; a tap hands on the path it shows.
 */
public class AssetThumbAdapter extends RecyclerView.Adapter<AssetThumbAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String assetPath);
    }

    private final String[] assetPaths;
    private final Context context;
    private final int size;
    /**
     * May stay null, and then taps do nothing.
     */
    private OnItemClickListener listener;

    public AssetThumbAdapter(String[] assetPaths, Context context) {
        this(assetPaths, context, DisplayUtils.dpToPx(context, 60.0f));
    }

    /**
     * size is the side of each square item in pixels, and also the bound the picture is decoded
     * within.
     */
    protected AssetThumbAdapter(String[] assetPaths, Context context, int size) {
        this.assetPaths = assetPaths;
        this.context = context;
        this.size = size;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView thumb = new ImageView(context);
        thumb.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        int padding = DisplayUtils.dpToPx(context, 4.0f);
        // The 4 dp padding on each side shrinks the area the picture is drawn into, while the item
        // itself stays size by size.
        thumb.setPadding(padding, padding, padding, padding);
        return new ViewHolder(thumb);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String assetPath = assetPaths[position];
        ((ImageView) holder.itemView).setImageBitmap(BitmapLoader.loadFromAssets(context, new int[]{size, size}, assetPath));
        // Recycled holders show other paths, so each bind attaches a new listener that captures
        // this position's path.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, assetPath);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return assetPaths.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
