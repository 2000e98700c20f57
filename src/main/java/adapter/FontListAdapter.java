/*
 * Each font path gets a TextView that shows the same sample string, and binding only swaps in that
 * font's typeface. The view's look (padding, centring, white 20-size text) is fixed once when the
 * holder is created. A tap passes the bound path to the listener, which is read at tap time and
 * may be null.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasalio.thuglifecamera.R;

import common.DisplayUtils;

/**
 * A sample of each font in the assets, written in that font; a tap hands on the font's path.
 */
public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String fontPath);
    }

    private final String[] fontPaths;
    private final Context context;
    /**
     * May be null, and then taps do nothing.
     */
    private OnItemClickListener listener;

    public FontListAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Everything but the typeface is set here, once per holder, so binding has only the font
        // left to change.
        TextView sample = new TextView(context);
        int padding = DisplayUtils.dpToPx(context, 8.0f);
        sample.setPadding(padding, padding, padding, padding);
        sample.setGravity(Gravity.CENTER);
        // Opaque white in ARGB.
        sample.setTextColor(0xFFFFFFFF);
        // The single-argument setTextSize takes scaled pixels (sp).
        sample.setTextSize(20);
        sample.setText(R.string.font_sample);
        return new ViewHolder(sample);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String fontPath = fontPaths[position];
        ((TextView) holder.itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        // A new listener on each bind, so a recycled row hands on the font it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, fontPath);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
