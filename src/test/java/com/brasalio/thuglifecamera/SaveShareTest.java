/*
 * Checks what happens after editing. Saving through the editor's menu writes the composed photo,
 * records it with the media store and opens the save screen. A missing write permission is asked
 * for first, and an unwritable folder brings a toast. The save screen's three share slots are
 * filled from installed apps, its fourth button offers a chooser, and both viewers show the photo
 * and share it by content URI. AsyncTasks are held on a paused executor, so each save runs its
 * background work only when the test calls runAll, then idles so the result reaches the main
 * thread.
 */
package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest extends EditorHarness {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Receives the app's AsyncTask work in place of a real thread and holds it until runAll is
     * called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Application app;

    @Before
    public void runSavesInTheTest() {
        // Runs before any activity starts, so every AsyncTask the editor creates lands on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A mounted state lets code that checks external storage go on to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Compares red, green and blue, each within a difference below 12, and ignores alpha, which
     * allows small drift in a decoded saved image; for example, 40 against 51 passes and 40
     * against 52 fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    private Intent save() {
        // menu_crop is the editor's save action. Its background work waits for runAll, and idle
        // then delivers the result, so the returned intent is whatever the save started, or null
        // when it started nothing.
        clickMenu(R.id.menu_crop);
        background.runAll();
        idle();
        return shadowOf(editor).getNextStartedActivity();
    }

    /** A photo saved where the editor saves, as the intent that opens a screen on it. */
    private Intent savedPhoto(File folder, Class<? extends Activity> screen) throws Exception {
        // Creates the folder when it is missing, then writes a 90 by 60 JPEG named saved.jpg.
        folder.mkdirs();
        File photo = new File(folder, "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The data is the bare absolute path parsed as a URI with no scheme, so
        // getData().getPath() gives the file path back.
        return new Intent(app, screen).setData(Uri.parse(photo.getAbsolutePath()));
    }

    private static File pictures() {
        // The folder that the editor's save writes to, as the first test asserts.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoEditor");
    }

    /**
     * Registers an activity named after the package with a filter for ACTION_SEND, the default
     * category and any image type, so queries for image sharing find it.
     */
    private void installShareApp(String packageName) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The intent a tap sent through the chooser, which must offer the saved photo by content URI. */
    private Intent shared(Activity activity, File photo) throws Exception {
        // Takes the next started activity, which must be a chooser wrapping a SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Reads the shared URI through the content resolver and compares it byte for byte with the
        // file, proving the URI resolves to that photo.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        return send;
    }

    @Test
    public void saveWritesThePhotoWithItsStickerAndOpensTheSaveScreen() throws Exception {
        // Granted up front, so the save goes ahead without a permission request.
        shadowOf(app).grantPermissions(WRITE);
        openEditor(300, 200, PHOTO_COLOR);
        // Adds the first cap as a sticker; its content rect, in photo-layer coordinates, is where
        // the saved image must show the cap.
        click(R.id.iccap);
        clickItem(R.id.rvselect, 0);
        Rect cap = stickers().get(0).getContentRect();

        Intent next = save();
        assertEquals(brasalio_SaveActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getData().getPath());
        assertEquals(pictures(), saved.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the photo layer's width, so layer coordinates such as the cap's
        // centre address the same pixels in it.
        assertEquals(photoLayer.getWidth(), image.getWidth());
        // (3, 3) lies near the corner, away from the sticker, so it still shows the photo.
        assertTrue(near(PHOTO_COLOR, image.getPixel(3, 3)));
        assertTrue(near(Color.parseColor("#D32F2F"), image.getPixel(cap.centerX(), cap.centerY())));

        // The first insert registers the saved file in the media store's external images table,
        // with its path in the DATA column.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(saved.getPath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));

        brasalio_SaveActivity saveScreen = Robolectric.buildActivity(brasalio_SaveActivity.class, next).setup().get();
        ImageView thumbnail = saveScreen.findViewById(R.id.ivsharephoto);
        // The thumbnail's width is a third of the screen width by integer division; a 320 px
        // screen gives 106.
        assertEquals(common.DisplayUtils.getScreenWidth(saveScreen) / 3, thumbnail.getLayoutParams().width);
        // A positive intrinsic width shows that an image was actually loaded into it.
        assertTrue(thumbnail.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void withoutThePermissionSaveAsksForItAndAGrantSaves() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        // Without the grant, the save only asks for the permission, which Robolectric records as a
        // started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, save().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // Request code 102 is the one the editor's result handler answers to, and both calls below
        // pass it.
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);

        // a request dismissed with no answer saves nothing
        editor.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertNull(shadowOf(editor).getNextStartedActivity());

        // The grant is made both on the shadow application and in the result arrays, so a save
        // that checks the permission again also passes, and it then runs like any other.
        shadowOf(app).grantPermissions(WRITE);
        editor.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        background.runAll();
        idle();
        assertEquals(brasalio_SaveActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // A plain file takes the path of the save folder, so the folder can't be created and the
        // write fails.
        pictures().getParentFile().mkdirs();
        assertTrue(pictures().createNewFile());
        openEditor(300, 200, PHOTO_COLOR);
        // No activity starts, the editor stays open, and a toast reports the failure.
        assertNull(save());
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSlotsShareToThePreferredAppsFirstAndMoreOffersAChooser() throws Exception {
        // Four apps accept image shares, and the three the slots prefer are installed after the
        // other one, so the slot order cannot come from install order.
        installShareApp("org.example.gallery");
        installShareApp("com.whatsapp");
        installShareApp("com.instagram.android");
        installShareApp("com.facebook.katana");
        Intent open = savedPhoto(pictures(), brasalio_SaveActivity.class);
        File photo = new File(open.getData().getPath());
        brasalio_SaveActivity saveScreen = Robolectric.buildActivity(brasalio_SaveActivity.class, open).setup().get();

        // Each slot sends to its preferred package in the fixed order below, and shared checks the
        // stream every time.
        int[] slots = {R.id.ivshare1, R.id.ivshare2, R.id.ivshare3};
        String[] apps = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < 3; i++) {
            saveScreen.findViewById(slots[i]).performClick();
            assertEquals(apps[i], shared(saveScreen, photo).getComponent().getPackageName());
        }

        saveScreen.findViewById(R.id.ivsharemore).performClick();
        // The more button leaves the SEND intent without a component, so the chooser lists every
        // app that accepts it.
        assertNull(shared(saveScreen, photo).getComponent());

        // Tapping the thumbnail opens the viewer on the same file path.
        saveScreen.findViewById(R.id.ivsharephoto).performClick();
        Intent viewer = shadowOf(saveScreen).getNextStartedActivity();
        assertEquals(brasalio_ViewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo.getPath(), viewer.getData().getPath());

        // The toolbar's navigation button finishes the save screen.
        clickClose(saveScreen);
        assertTrue(saveScreen.isFinishing());
    }

    @Test
    public void otherAppsFollowThePreferredOnesAndSpareSlotsShareNothing() throws Exception {
        // None of the preferred apps is installed, so the slots fall to the other apps.
        installShareApp("org.example.gallery");
        installShareApp("jp.naver.line.android");
        brasalio_SaveActivity saveScreen = Robolectric.buildActivity(brasalio_SaveActivity.class,
                savedPhoto(pictures(), brasalio_SaveActivity.class)).setup().get();

        // Slots 1 and 2 go to the two apps in the asserted order, although they were installed the
        // other way round; slot 3 has no app left and starts nothing.
        saveScreen.findViewById(R.id.ivshare1).performClick();
        assertEquals("jp.naver.line.android", ((Intent) shadowOf(saveScreen).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        saveScreen.findViewById(R.id.ivshare2).performClick();
        assertEquals("org.example.gallery", ((Intent) shadowOf(saveScreen).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        saveScreen.findViewById(R.id.ivshare3).performClick();
        assertNull(shadowOf(saveScreen).getNextStartedActivity());
    }

    @Test
    public void theViewerShowsThePhotoAndBackEndsIt() throws Exception {
        brasalio_ViewPhotoActivity viewer = Robolectric.buildActivity(brasalio_ViewPhotoActivity.class,
                savedPhoto(pictures(), brasalio_ViewPhotoActivity.class)).setup().get();
        // 90 is the width savedPhoto wrote, so the viewer shows the photo at its own size.
        assertEquals(90, ((ImageView) viewer.findViewById(R.id.ivphoto)).getDrawable().getIntrinsicWidth());
        // Back, sent straight to onKeyDown, finishes the viewer.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theShareViewerSharesPhotosUnderTheProviderRootsOnly() throws Exception {
        // A photo under the app's files folder is under a provider root, so menu_crop shares it as
        // a content URI built from the provider authority, a files segment and the file name.
        Intent open = savedPhoto(app.getFilesDir(), brasalio_ViewSharePhotoActivity.class);
        brasalio_ViewSharePhotoActivity viewer = Robolectric.buildActivity(brasalio_ViewSharePhotoActivity.class, open).setup().get();
        assertEquals(90, ((ImageView) viewer.findViewById(R.id.ivphoto)).getDrawable().getIntrinsicWidth());
        shadowOf(viewer).clickMenuItem(R.id.menu_crop);
        Uri uri = shared(viewer, new File(open.getData().getPath())).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.brasalio.thuglifecamera.provider/files/saved.jpg", uri.toString());

        // The cache folder is not such a root, so the same item starts nothing and the viewer
        // stays open.
        viewer = Robolectric.buildActivity(brasalio_ViewSharePhotoActivity.class,
                savedPhoto(app.getCacheDir(), brasalio_ViewSharePhotoActivity.class)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.menu_crop);
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }
}
