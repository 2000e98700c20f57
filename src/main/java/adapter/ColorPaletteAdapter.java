/*
 * Each colour string becomes a bare View, size pixels on each side, with the parsed colour as its
 * background. Both the swatch shape and the colour are set on the calling thread. The listener is
 * read only at tap time, so it may be set after binding.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A square swatch for each colour ("#RRGGBB"), as high as the list; a tap hands on the colour.
 */
public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String color);
    }

    private final String[] colors;
    private final Context context;
    /**
     * The side of every swatch in pixels; it is taken from the height argument, so swatches stay
     * square.
     */
    private final int size;
    /**
     * May be null, and then taps do nothing.
     */
    private OnItemClickListener listener;

    public ColorPaletteAdapter(String[] colors, Context context, int height) {
        this.colors = colors;
        this.context = context;
        this.size = height;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(context);
        swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String color = colors[position];
        // Color.parseColor throws IllegalArgumentException on a string it can't read. For example,
        // "#FF0000" gives opaque red, 0xFFFF0000.
        holder.itemView.setBackgroundColor(Color.parseColor(color));
        // A new listener on each bind, so a recycled swatch hands on its current colour and not an
        // earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
