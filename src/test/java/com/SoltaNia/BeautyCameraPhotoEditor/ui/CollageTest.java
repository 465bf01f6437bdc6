package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.model.Frame;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.model.SaveSerializableFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collages and crop: MainFrag saves a collage and opens DoneFragment, PhotoGridFragCollage
 * replaces and crops the tapped frame, and the rules beneath: layout sizing, the layout for one
 * image, reuse of the first image, EditFragCrop's ratios, flips, rotations and results, and trim.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    private static final Application APP = RuntimeEnvironment.getApplication();

    @Test
    public void mainFragSavesCollageToDone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.goToMainFrag(paths(Color.RED, Color.BLUE), 3);
        MainFrag frag = collage(main);
        assertEquals(2, frag.oldSelectedLayoutDefinition.frames.size());
        View tapped = frag.oldSelectedLayoutDefinition.frames.get(0).imageView;
        tapped.performClick();
        int[] edge = new int[2], origin = new int[2];
        ((View) tapped.getParent()).getLocationInWindow(edge);
        frag.frameLayoutCollage.getLocationInWindow(origin);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_done));
        Intent done = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(DoneFragment.class.getName(), done.getAction());
        Bitmap saved = BitmapFactory.decodeFile(done.getStringExtra("frameLayout"));
        // layout 3 puts the first image on the left half, the second on the right
        assertTrue(near(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), Color.RED));
        assertTrue(near(saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2), Color.BLUE));
        // the tapped frame's edge is its own image, not the selection outline, and none stays selected
        assertTrue(near(saved.getPixel(edge[0] - origin[0] + 1, saved.getHeight() / 2), Color.RED));
        assertNull(BaseActivity.selectedFrame);
    }

    @Test
    public void collageReplacesAndCropsTappedFrame() throws Exception {
        Intent intent = new Intent(APP, SubActivity.class).setAction(PhotoGridFragCollage.class.getName())
                .putStringArrayListExtra("SELECTED_IMAGES", paths(Color.RED, Color.BLUE));
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        List<Frame> frames = collage(sub).oldSelectedLayoutDefinition.frames;
        Frame first = frames.get(0), second = frames.get(1);

        first.imageView.performClick();
        sub.findViewById(R.id.replace).performClick();
        IntentForResult pick = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(23, pick.requestCode);
        Uri green = Uri.fromFile(new File(jpeg("green", 400, 300, Color.GREEN)));
        shadowOf(sub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(green));
        await(() -> first.bitmap != null && near(first.bitmap.getPixel(5, 5), Color.GREEN));
        assertTrue(near(second.bitmap.getPixel(5, 5), Color.BLUE));

        second.imageView.performClick();
        sub.findViewById(R.id.crop).performClick();
        IntentForResult edit = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(SubActivity.PHOTO_EDIT, edit.requestCode);
        assertEquals(EditFragCrop.class.getName(), edit.intent.getAction());
        SubActivity crop = Robolectric.buildActivity(SubActivity.class, edit.intent).setup().get();
        click(crop, R.id.button1_1);
        click(crop, R.id.buttonDone);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        Bitmap square = BaseActivity.selectedFrame.bitmap;
        assertEquals(square.getWidth(), square.getHeight());

        shadowOf(sub).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertSame(square, second.bitmap);
        assertSame(square, ((BitmapDrawable) second.imageView.getDrawable()).getBitmap());
        assertNull(BaseActivity.selectedFrame);
    }

    @Test
    public void framesScaleIntoAreaAndReuseFirstImage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<String> paths = paths(Color.RED, Color.BLUE);
        main.goToMainFrag(paths, 4);
        MainFrag frag = collage(main);
        // the square layout takes the largest square of the area below the action bar
        View area = (View) frag.frameLayout.getParent();
        int side = Math.min(area.getWidth(), area.getHeight() - main.findViewById(R.id.toolbar).getHeight());
        assertEquals(side, frag.frameLayout.getLayoutParams().width);
        assertEquals(side, frag.frameLayout.getLayoutParams().height);
        List<Frame> frames = frag.oldSelectedLayoutDefinition.frames;
        for (int i = 0; i < 2; i++) {
            View box = (View) frames.get(i).imageView.getParent().getParent();
            assertEquals(side, box.getLayoutParams().width);
            assertEquals(side / 2, box.getLayoutParams().height);
            assertEquals(i * side / 2f, box.getY(), 1);
        }

        LayoutDefinition four = SaveSerializableFile.getInstance().getFrameListForImages(main, 2).categories.get(0).layoutDefinitions.get(7);
        frag.setLayoutDef(four, false);
        await(() -> four.frames.get(3).bitmap != null);
        for (int i = 0; i < 4; i++)
            assertEquals(paths.get(i < 2 ? i : 0), four.frames.get(i).imagePath);
        assertTrue(near(four.frames.get(3).bitmap.getPixel(5, 5), Color.RED));
    }

    @Test
    public void singleImageLayout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.goToMainFrag(new ArrayList<>(Arrays.asList(jpeg("square", 300, 300, Color.RED))), 0);
        assertEquals(2, collage(main).oldSelectedLayoutDefinition.layoutID);

        // any other image keeps layout 0, shaped like the photo
        main.goToMainFrag(new ArrayList<>(Arrays.asList(jpeg("wide", 400, 200, Color.RED))), 0);
        MainFrag frag = collage(main);
        assertEquals(0, frag.oldSelectedLayoutDefinition.layoutID);
        assertEquals(frag.frameLayout.getLayoutParams().width / 2, frag.frameLayout.getLayoutParams().height);
    }

    @Test
    public void cropRatiosTakeLargestCentredFrame() {
        Bitmap src = quadrants();
        Bitmap wide = crop(src, R.id.button16_9);
        assertTrue(wide.sameAs(Bitmap.createBitmap(src, 0, 37, 400, 225)));
        Bitmap custom = crop(src, R.id.buttonCustom);
        assertTrue(custom.sameAs(Bitmap.createBitmap(src, 0, 7, 400, 285)));
        Bitmap tall = crop(src, R.id.button3_4);
        assertTrue(tall.sameAs(Bitmap.createBitmap(src, 87, 0, 225, 300)));
    }

    @Test
    public void eachFlipMirrorsThenRestores() {
        Bitmap v = crop(quadrants(), R.id.vflip);
        assertEquals(400, v.getWidth());
        assertTrue(near(v.getPixel(0, 0), Color.BLUE));
        assertTrue(near(v.getPixel(399, 0), Color.YELLOW));
        Bitmap h = crop(quadrants(), R.id.hflip);
        assertTrue(near(h.getPixel(0, 0), Color.GREEN));
        assertTrue(near(h.getPixel(0, 299), Color.YELLOW));
        assertTrue(crop(quadrants(), R.id.vflip, R.id.vflip).sameAs(quadrants()));
        assertTrue(crop(quadrants(), R.id.vflip, R.id.hflip).sameAs(h));
    }

    @Test
    public void cropEndingAfterTheScreenIsGoneIsDropped() {
        ActivityController<SubActivity> crop = cropScreen(quadrants());
        click(crop.get(), R.id.button1_1);
        crop.get().findViewById(R.id.buttonDone).performClick();
        crop.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals(400, BaseActivity.selectedFrame.bitmap.getWidth());
    }

    @Test
    public void aFragmentsOwnRequestReachesIt() throws Exception {
        SubActivity sub = cropScreen(quadrants()).get();
        EditFragCrop frag = (EditFragCrop) sub.getSupportFragmentManager().findFragmentById(R.id.container);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        frag.startActivityForResult(pick, 10011); // EditFragCrop's own pick request
        Uri green = Uri.fromFile(new File(jpeg("green", 40, 30, Color.GREEN)));
        shadowOf(sub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(green));
        await(() -> frag.mCropView.getImageBitmap().getWidth() == 40);
    }

    @Test
    public void trimKeepsTheWholeVisibleBox() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        assertEquals(1, BaseCollageFragment.TrimBitmap(bitmap).getWidth());
        new Canvas(bitmap).drawRect(10, 5, 90, 75, new Paint());
        Bitmap trimmed = BaseCollageFragment.TrimBitmap(bitmap);
        assertEquals(80, trimmed.getWidth());
        assertEquals(70, trimmed.getHeight());
    }

    @Test
    public void rotationsSwapSidesBeforeCrop() {
        Bitmap left = crop(quadrants(), R.id.buttonRotateLeft, R.id.button16_9);
        assertEquals(300, left.getWidth());
        assertEquals(168, left.getHeight());
        assertTrue(near(left.getPixel(0, 0), Color.GREEN));
        Bitmap right = crop(quadrants(), R.id.buttonRotateRight, R.id.button16_9);
        assertEquals(168, right.getHeight());
        assertTrue(near(right.getPixel(0, 0), Color.BLUE));
    }

    /** EditFragCrop, shown for a frame that holds src. */
    private static ActivityController<SubActivity> cropScreen(Bitmap src) {
        Frame frame = SaveSerializableFile.getInstance().getFrameListForImages(APP, 1).categories.get(0).layoutDefinitions.get(0).frames.get(0);
        frame.bitmap = src;
        BaseActivity.selectedFrame = frame;
        return Robolectric.buildActivity(SubActivity.class,
                new Intent(APP, SubActivity.class).setAction(EditFragCrop.class.getName())).setup();
    }

    /** Runs EditFragCrop on src, clicks the buttons, then the action bar's done item. */
    private static Bitmap crop(Bitmap src, int... buttons) {
        SubActivity crop = cropScreen(src).get();
        Frame frame = BaseActivity.selectedFrame;
        for (int id : buttons)
            click(crop, id);
        assertTrue(shadowOf(crop).clickMenuItem(R.id.action_done));
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return frame.bitmap;
    }

    /** Clicks and lets ButterKnife's debounce (reset by a posted task) pass, as between taps. */
    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** 400x300: red, green above blue, yellow. */
    private static Bitmap quadrants() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, paint);
        }
        return bitmap;
    }

    /** The collage fragment once laid out, with every frame's bitmap and view image loaded. */
    private static MainFrag collage(Activity activity) throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        MainFrag frag = (MainFrag) ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> {
            for (Frame f : frag.oldSelectedLayoutDefinition.frames)
                if (f.bitmap == null || f.imageView.getDrawable() == null) return false;
            return true;
        });
        return frag;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    private static ArrayList<String> paths(int... colors) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int color : colors)
            paths.add(jpeg("c" + Integer.toHexString(color), 400, 300, color));
        return paths;
    }

    private static String jpeg(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(APP.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
