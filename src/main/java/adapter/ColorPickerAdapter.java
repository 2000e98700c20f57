package adapter;

import android.content.Context;

import common.DisplayUtils;

/**
 * The text panel's colour swatches, of a fixed size.
 */
public class ColorPickerAdapter extends ColorPaletteAdapter {

    /**
     * The swatches are 40 dp square, whatever the list's height.
     */
    public ColorPickerAdapter(String[] colors, Context context) {
        super(colors, context, DisplayUtils.dpToPx(context, 40.0f));
    }
}
