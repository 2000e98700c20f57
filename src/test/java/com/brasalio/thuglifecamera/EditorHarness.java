/*
 * Drives the editor end to end for the Robolectric tests that extend it. openEditor starts the
 * launcher, answers its photo request with a generated PNG and builds the editor from the intent
 * it fires. It stores the editor and its photo layer in fields that every later helper reads, so
 * openEditor must run first. Each click, menu item and touch ends with idle, so work the app posts
 * to the main looper runs before a test asserts. Touches given in photo-layer coordinates are
 * shifted by the layer's offsets and sent through the activity, and pixel renders a view to read
 * back what it draws.
 */
package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import common.AppConstants;
import common.StickerView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Opens the editor from the app's start, as a person does, on a photo made for the test, and
 * touches it in window coordinates, as a finger does.
 */
abstract class EditorHarness {

    /**
     * A fresh folder for each test, removed afterwards, holds the generated photos.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    brasalio_EditActivity editor;
    RelativeLayout photoLayer;

    /** A photo of one colour, as a PNG file. */
    File photoFile(int width, int height, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so every pixel of the decoded photo keeps exactly
            // the given colour, which StartTest checks with an exact equality.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    brasalio_EditActivity openEditor(int width, int height, int color) throws Exception {
        return openEditor(photoFile(width, height, color));
    }

    /** The launcher asks for a photo, gets this file and opens the editor on it. */
    brasalio_EditActivity openEditor(File picked) {
        // setupActivity takes the launcher through create, start and resume, so its pick button
        // can be clicked.
        brasalio_MainActivity launcher = Robolectric.setupActivity(brasalio_MainActivity.class);
        launcher.findViewById(R.id.btpickphoto).performClick();
        ShadowActivity host = shadowOf(launcher);
        // The click must have asked for a result with a GET_CONTENT intent for any image type; the
        // asserts stop the test here if the launcher asked for something else.
        Intent request = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // Answers that request as a picker would, with a file URI, which leads the launcher to
        // start the editor.
        host.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = host.getNextStartedActivity();
        assertEquals(brasalio_EditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the very intent the launcher started, so it reads the same
        // photo URI.
        editor = Robolectric.buildActivity(brasalio_EditActivity.class, edit).setup().get();
        // Empties the application's queue of started activities, so a test's later lookup sees
        // only what the editor starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        idle();
        photoLayer = editor.findViewById(R.id.rlphoto);
        return editor;
    }

    /**
     * Advances the paused main looper by 50 ms and runs every task due within that time, including
     * delayed posts up to that age.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    void clickMenu(int id) {
        shadowOf(editor).clickMenuItem(id);
        idle();
    }

    /** The toolbar's close item: its navigation button. */
    static void clickClose(Activity activity) {
        // Clicks every ImageButton that is a direct child of the toolbar; the navigation button is
        // one of them.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** The views a list (a RecyclerView) shows, one per item. */
    static List<View> items(View list) {
        // Reads the children of the list's first child, which must be a ViewGroup or the cast
        // throws.
        ViewGroup strip = (ViewGroup) ((ViewGroup) list).getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            items.add(strip.getChildAt(i));
        }
        return items;
    }

    void clickItem(int listId, int index) {
        items(editor.findViewById(listId)).get(index).performClick();
        idle();
    }

    List<StickerView> stickers() {
        List<StickerView> stickers = new ArrayList<>();
        for (int i = 0; i < photoLayer.getChildCount(); i++) {
            // Only StickerView children count, kept in child order, so index 0 is the sticker
            // added or raised earliest and the last one is drawn on top.
            if (photoLayer.getChildAt(i) instanceof StickerView) {
                stickers.add((StickerView) photoLayer.getChildAt(i));
            }
        }
        return stickers;
    }

    /** A finger down, moved and lifted, at points in the photo layer's coordinates. */
    void drag(float fromX, float fromY, float toX, float toY) {
        // The move passes the midpoint first, so the view sees two steps; for example, a drag from
        // (100, 80) to (60, 30) goes through (80, 55).
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void touch(int action, float x, float y) {
        // Shifts photo-layer coordinates by the layer's left and top as AppConstants reports them;
        // a point (10, 20) in a layer at (0, 56) is sent at (10, 76).
        touchWindow(action, x + AppConstants.getViewLeft(photoLayer), y + AppConstants.getViewTop(photoLayer));
    }

    /** A touch where the view stands in the window, at its middle. */
    void tapView(View view) {
        // Aims at the centre in float, so a view 45 px wide whose left is 100 is touched at x
        // 122.5.
        float x = AppConstants.getViewLeft(view) + view.getWidth() / 2f;
        float y = AppConstants.getViewTop(view) + view.getHeight() / 2f;
        touchWindow(MotionEvent.ACTION_DOWN, x, y);
        touchWindow(MotionEvent.ACTION_UP, x, y);
    }

    void touchWindow(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; the activity routes the
        // event to the view under the point, and the event is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        editor.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static int pixel(View view, float x, float y) {
        // Draws the whole view into a bitmap of its own size and reads one pixel in the view's own
        // coordinates; the cast truncates, so x 149.5 reads column 149, and a point outside the
        // view throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    /**
     * The fill of the generated photos, compared exactly or within a tolerance by the tests.
     */
    static final int PHOTO_COLOR = Color.rgb(40, 120, 200);
}
