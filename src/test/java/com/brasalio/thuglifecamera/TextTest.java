/*
 * Covers the text panel. The text button opens it, typing fills the edit field and its preview,
 * and the font, colour, align and circle buttons set what menu_crop commits as a text StickerView.
 * Opening a text sticker through its style button or a double tap loads its settings back into the
 * panel. A commit then edits that same sticker, back discards the edit, and an empty text adds
 * nothing. A text written after back becomes a new sticker.
 */
package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import common.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextTest extends EditorHarness {

    /**
     * Sets the field directly, as typing would, and idles so the listeners' posted work completes.
     */
    private void type(String text) {
        ((EditText) editor.findViewById(R.id.edtext)).setText(text);
        idle();
    }

    private View panel() {
        return editor.findViewById(R.id.rltext);
    }

    /** Opens the panel on a text sticker through its style button. */
    private void styleButton(StickerView sticker) {
        Rect rect = sticker.getContentRect();
        tap(rect.centerX(), rect.centerY());
        // The first tap focuses the sticker and the second hits its bottom-left style button.
        tap(rect.left, rect.bottom);
    }

    @Test
    public void textsAreWrittenStyledAndEditedInPlace() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.ictext);
        assertEquals(View.VISIBLE, panel().getVisibility());
        type("Hello");
        // The preview follows the field as it changes.
        assertEquals("Hello", ((TextView) editor.findViewById(R.id.afltext)).getText().toString());
        click(R.id.ivchangefont);
        // The font list holds two entries.
        assertEquals(2, items(editor.findViewById(R.id.rvtext)).size());
        clickItem(R.id.rvtext, 0);
        click(R.id.ivchangecolor);
        clickItem(R.id.rvtext, 5);
        // One click of each moves align from its default 1 to 2 and circle from 0 to 1, as the
        // asserts below show.
        click(R.id.ivalign);
        click(R.id.ivcircle);
        clickMenu(R.id.menu_crop);
        // Committing hides the panel.
        assertEquals(View.GONE, panel().getVisibility());

        click(R.id.ictext);
        type("World");
        clickMenu(R.id.menu_crop);

        StickerView hello = stickers().get(0), world = stickers().get(1);
        assertEquals("Hello", hello.getText());
        assertEquals("fonts/DejaVuSansMono-Oblique.ttf", hello.getFont());
        assertEquals("#DC7633", hello.getColor());
        assertEquals(2, hello.getAlign());
        assertEquals(1, hello.getCircle());
        assertEquals("World", world.getText());
        // World kept every default: the Killig font, colour #ffffff, align 1 and no circle.
        assertEquals("fonts/Killig.ttf", world.getFont());
        assertEquals("#ffffff", world.getColor());
        assertEquals(1, world.getAlign());
        assertEquals(0, world.getCircle());
        assertTrue(hello.isColorable());

        // move World aside, then open Hello again: the panel shows Hello's own settings
        Rect worldRect = world.getContentRect();
        drag(worldRect.centerX(), worldRect.centerY(), worldRect.centerX(), worldRect.centerY() + 60);
        styleButton(hello);
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertEquals("Hello", ((EditText) editor.findViewById(R.id.edtext)).getText().toString());
        // The buttons carry the sticker's align and circle values in their tags.
        assertEquals(2, ((ImageView) editor.findViewById(R.id.ivalign)).getTag());
        assertEquals(1, ((ImageView) editor.findViewById(R.id.ivcircle)).getTag());

        Rect before = hello.getContentRect();
        type("Hello again");
        clickMenu(R.id.menu_crop);
        assertEquals(2, stickers().size());
        assertEquals("Hello again", hello.getText());
        assertEquals("#DC7633", hello.getColor());
        // Longer text widens the same sticker while its centre stays within 1 px, and the colour
        // set earlier is kept.
        assertTrue(hello.getContentRect().width() > before.width());
        assertEquals(before.exactCenterX(), hello.getContentRect().exactCenterX(), 1);
        assertEquals("World", world.getText());
        // The commit ends editing mode.
        assertFalse(hello.isEditing());
    }

    @Test
    public void anEmptyTextAddsNothingAndClosesThePanel() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.ictext);
        clickMenu(R.id.menu_crop);
        assertEquals(View.GONE, panel().getVisibility());
        assertTrue(stickers().isEmpty());
        // The category buttons can be clicked again once the panel closes.
        assertTrue(editor.findViewById(R.id.icglasses).isClickable());
    }

    @Test
    public void backDropsTheEditAndTheNextTextIsANewSticker() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.ictext);
        type("Hello");
        clickMenu(R.id.menu_crop);
        StickerView hello = stickers().get(0);

        Rect rect = hello.getContentRect();
        tap(rect.centerX(), rect.centerY());
        // The second tap on the same point makes a double tap, which opens the panel on this
        // sticker in editing mode.
        tap(rect.centerX(), rect.centerY());
        assertEquals(View.VISIBLE, panel().getVisibility());
        assertTrue(hello.isEditing());
        type("Changed");
        // Back closes the panel, ends editing and leaves the text and rect as they were.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel().getVisibility());
        assertFalse(hello.isEditing());
        assertEquals("Hello", hello.getText());
        assertEquals(rect, hello.getContentRect());

        click(R.id.ictext);
        type("Second");
        // This commit adds a second sticker and leaves Hello untouched at index 0.
        clickMenu(R.id.menu_crop);
        assertEquals(2, stickers().size());
        assertEquals("Hello", hello.getText());
        assertSame(hello, stickers().get(0));
        assertNotEquals(hello, stickers().get(1));
        assertEquals("Second", stickers().get(1).getText());
    }
}
