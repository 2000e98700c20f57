/*
 * Drives stickers through touches. Choosing a thumbnail from the category list adds a StickerView
 * to the photo layer, and taps and drags on it focus, move, flip, resize, turn, recolour and
 * delete it. Positions come from each sticker's content rect in photo-layer coordinates, with its
 * buttons at the corners. Before a flip, delete is at top left, flip at top right and adjust at
 * bottom right; a flip mirrors these, and on text pictures bottom left opens the style palette. A
 * sticker that takes focus moves to the end of the layer's children.
 */
package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import adapter.ColorPaletteAdapter;
import common.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerTest extends EditorHarness {

    @Test
    public void stickersFromTwoCategoriesAreSelectedMovedFlippedAdjustedAndDeleted() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        // The glasses category is the one listed on opening, with a single thumbnail.
        assertEquals(1, items(editor.findViewById(R.id.rvselect)).size());
        clickItem(R.id.rvselect, 0);
        StickerView glasses = stickers().get(0);
        // The tag is the asset path of the chosen thumbnail.
        assertEquals("glasses/thumb_glasses_01.png", glasses.getTag());
        Rect placed = glasses.getContentRect();

        // A tap inside the rect gives the sticker focus, which shows as isFocusable.
        tap(placed.centerX(), placed.centerY());
        assertTrue(glasses.isFocusable());
        // A drag of (-40, -50) shifts the rect by exactly that amount, with no scaling.
        drag(placed.centerX(), placed.centerY(), placed.centerX() - 40, placed.centerY() - 50);
        Rect moved = glasses.getContentRect();
        assertEquals(placed.left - 40, moved.left);
        assertEquals(placed.top - 50, moved.top);

        click(R.id.iccap);
        assertEquals("Caps", ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());
        clickItem(R.id.rvselect, 0);
        StickerView cap = stickers().get(1);
        Rect capRect = cap.getContentRect();
        tap(capRect.centerX(), capRect.centerY());
        assertTrue(cap.isFocusable());
        assertFalse(glasses.isFocusable());
        // Focus passes from the glasses to the cap, and the cap becomes the last child, drawn on
        // top.
        assertSame(cap, photoLayer.getChildAt(photoLayer.getChildCount() - 1));

        // flip: the picture's first corner (delete) goes to the other side
        assertTrue(cap.isOnDeleteButton(capRect.left, capRect.top));
        tap(capRect.right, capRect.top);
        assertTrue(cap.isOnDeleteButton(capRect.right, capRect.top));
        // The flip mirrors the picture within the same rect.
        assertEquals(capRect, cap.getContentRect());

        // adjust: dragging the corner half as far again from the centre sizes it by 1.5
        float centerX = capRect.exactCenterX(), centerY = capRect.exactCenterY();
        assertTrue(cap.isOnAdjustButton(capRect.left, capRect.bottom));
        // Worked example: for a cap rect from 100 to 200 in x, the centre is 150 and the left edge
        // is dragged to 150 + 1.5 × (100 − 150) = 75, so the width grows from 100 to 150 about the
        // same centre; each size and the centre may differ by 1 px.
        drag(capRect.left, capRect.bottom, centerX + 1.5f * (capRect.left - centerX), centerY + 1.5f * (capRect.bottom - centerY));
        Rect sized = cap.getContentRect();
        assertEquals(capRect.width() * 1.5f, sized.width(), 1);
        assertEquals(capRect.height() * 1.5f, sized.height(), 1);
        assertEquals(centerX, sized.exactCenterX(), 1);

        // After the flip the delete corner is at top right, so this tap removes the cap and only
        // the glasses remain.
        tap(sized.right, sized.top);
        assertEquals(1, stickers().size());
        assertSame(glasses, stickers().get(0));

        // adjust turns too: the corner carried a quarter turn about the centre stands the picture upright
        tap(moved.centerX(), moved.centerY());
        centerX = moved.exactCenterX();
        centerY = moved.exactCenterY();
        // Each offset (dx, dy) from the centre maps to (−dy, dx); a corner 30 right and 20 below
        // goes to 20 left and 30 below, a quarter turn, after which the rect's width and height
        // swap within 3 px.
        drag(moved.right, moved.bottom, centerX - (moved.bottom - centerY), centerY + (moved.right - centerX));
        Rect turned = glasses.getContentRect();
        assertEquals(moved.height(), turned.width(), 3);
        assertEquals(moved.width(), turned.height(), 3);
    }

    @Test
    public void aTextPictureIsRecolouredFromThePaletteItsStyleButtonOpens() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.icabc);
        // Item 1 of the text category is a picture that can be recoloured.
        clickItem(R.id.rvselect, 1);
        StickerView picture = stickers().get(0);
        assertEquals("texts/thumb_textt_01.png", picture.getTag());
        Rect rect = picture.getContentRect();
        tap(rect.centerX(), rect.centerY());
        // The second tap, on the focused picture's bottom-left corner, hits its style button,
        // which puts the colour palette in the list.
        tap(rect.left, rect.bottom);

        RecyclerView list = editor.findViewById(R.id.rvselect);
        assertTrue(list.getAdapter() instanceof ColorPaletteAdapter);
        // Touching palette entry 4 recolours the focused picture, and the picture keeps focus.
        tapView(items(list).get(4));
        assertTrue(picture.isFocusable());
        assertEquals(Color.parseColor("#873600"), pixel(picture, rect.centerX(), rect.centerY()));
    }

    @Test
    public void aTouchWhereStickersOverlapGoesToTheTopOneAlone() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.icabc);
        clickItem(R.id.rvselect, 1);
        StickerView lower = stickers().get(0);
        Rect rect = lower.getContentRect();
        tap(rect.centerX(), rect.centerY());
        // The lower sticker moves 20 left and 20 down, and the next sticker is added, so the taps
        // at the old centre land where both overlap.
        drag(rect.centerX(), rect.centerY(), rect.centerX() - 20, rect.centerY() + 20);
        clickItem(R.id.rvselect, 1);
        StickerView top = stickers().get(1);

        // a tap, then a second one that makes it a double tap
        for (int i = 0; i < 2; i++) {
            tap(rect.centerX(), rect.centerY());
            assertTrue(top.isFocusable());
            assertFalse(lower.isFocusable());
            assertSame(top, photoLayer.getChildAt(photoLayer.getChildCount() - 1));
        }

        // the style button of the top sticker, over the lower one, recolours the top one
        tap(rect.left, rect.bottom);
        tapView(items(editor.findViewById(R.id.rvselect)).get(4));
        assertTrue(top.isFocusable());
        assertEquals(Color.parseColor("#873600"), pixel(top, rect.centerX(), rect.centerY()));
        // A pixel read from the lower sticker must not hold the palette colour.
        assertFalse(Color.parseColor("#873600") == pixel(lower, rect.centerX() - 20, rect.centerY() + 20));
    }

    @Test
    public void theFrameEntryLaysItsFrameOverThePhotoAndTheNoFrameEntryClearsIt() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.icdecoration);
        // Before any frame is chosen, the layer's corner pixel shows the photo.
        assertEquals(PHOTO_COLOR, pixel(photoLayer, 1, 1));
        clickItem(R.id.rvselect, 2);
        // Entry 2 of the decoration category is a frame drawn over the whole layer, so the corner
        // takes its colour; entry 1 removes it, and neither adds a sticker.
        assertEquals(Color.parseColor("#00BFA5"), pixel(photoLayer, 1, 1));
        clickItem(R.id.rvselect, 1);
        assertEquals(PHOTO_COLOR, pixel(photoLayer, 1, 1));
        assertTrue(stickers().isEmpty());
    }

    @Test
    public void thumbnailsAreRoutedByName() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.icdecoration);
        clickItem(R.id.rvselect, 0);
        clickItem(R.id.rvselect, 3);
        click(R.id.icabc);
        clickItem(R.id.rvselect, 0);
        clickItem(R.id.rvselect, 1);
        String[] tags = {"decorations/thumb_decorate_01.png", "decorations/thumb_snap_01.png",
                "texts/thumb_text_01.png", "texts/thumb_textt_01.png"};
        boolean[] colorable = {false, false, false, true};
        assertEquals(4, stickers().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(tags[i], stickers().get(i).getTag());
            // Only the text thumbnail named thumb_textt can be recoloured, and each tag shows the
            // entry was routed to its folder by name.
            assertEquals(colorable[i], stickers().get(i).isColorable());
        }

        // while a panel is open the list adds nothing
        click(R.id.icadjust);
        click(R.id.icglasses);
        clickItem(R.id.rvselect, 0);
        assertEquals(4, stickers().size());
    }

    @Test
    public void onlyAFocusedStickerAnswersItsButtons() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        clickItem(R.id.rvselect, 0);
        StickerView glasses = stickers().get(0);
        Rect rect = glasses.getContentRect();

        // Six pixels beyond the top-left corner misses an unfocused sticker, so it gets no focus
        // and nothing is deleted.
        tap(rect.left - 6, rect.top - 6);
        assertFalse(glasses.isFocusable());
        assertEquals(1, stickers().size());

        // The corner itself lies inside the rect and focuses the sticker.
        tap(rect.left, rect.top);
        assertTrue(glasses.isFocusable());
        assertEquals(1, stickers().size());

        // Once the sticker has focus, the same outside point hits the delete button, whose area
        // reaches past the rect, and removes the sticker.
        tap(rect.left - 6, rect.top - 6);
        assertTrue(stickers().isEmpty());
    }

    @Test
    public void aTouchBesideEveryStickerDropsTheFocus() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        clickItem(R.id.rvselect, 0);
        StickerView glasses = stickers().get(0);
        Rect rect = glasses.getContentRect();
        tap(rect.centerX(), rect.centerY());
        assertTrue(glasses.isFocusable());
        // (5, height − 5) is near the layer's bottom-left corner, away from the sticker; the tap
        // drops focus and leaves the sticker where it was.
        tap(5, photoLayer.getHeight() - 5);
        assertFalse(glasses.isFocusable());
        assertEquals(rect, glasses.getContentRect());
    }
}
