/*
 * Builds a photo collage inside frameLayoutCollage. onCreate picks a layout definition from the
 * stored frame list for the number of images, onViewCreated waits for the first layout pass to
 * learn the available size, and setLayoutDef then builds one clipped view per frame, scaled from
 * layout units to pixels. Frames are either blurred backgrounds, drawn once into a frame-sized
 * bitmap, or tappable images shown through Glide while a background fetch fills frame.bitmap.
 * Tapping a frame selects it, here and in BaseActivity.selectedFrame, and the changeImage methods
 * then replace that frame's image. setMargin and setRadius restyle the frames of
 * oldSelectedLayoutDefinition, the layout last applied.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.component.BlurBuilder;
import com.SoltaNia.BeautyCameraPhotoEditor.component.CustomClipView;
import com.SoltaNia.BeautyCameraPhotoEditor.model.Frame;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefMain;
import com.SoltaNia.BeautyCameraPhotoEditor.model.LayoutDefinition;
import com.SoltaNia.BeautyCameraPhotoEditor.model.SaveSerializableFile;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class PhotoGridFrag extends BaseCollageFragment {
    /**
     * Layout chosen in onCreate; it is applied on the first layout pass unless
     * oldSelectedLayoutDefinition already holds one.
     */
    private LayoutDefinition selectedLayoutDefinition;

    /**
     * Frame last tapped, or null when none is selected; every changeImage variant returns early or
     * acts on it.
     */
    private Frame selectedFrame;

    /**
     * Multiplies the pixel size requested when a frame's image is loaded in setImageParams.
     */
    private final float extraScale = 1;

    /**
     * When non-zero, blurred frames are created hidden; onCreate sets it to 0.
     */
    private int bgRes;

    /**
     * Set when the fragment is created without an "id" argument.
     */
    protected boolean goToEditDirect;

    private Frame oldSelectedFrame;

    /**
     * Pixels per layout unit along the width, set by setLayoutDef and used to size image requests.
     */
    private float scale = 1;

    /**
     * Margin in pixels on all four sides of each non-blur frame's clip view; it is reapplied after
     * every layout rebuild.
     */
    private int padding = 3;

    /**
     * Corner radius handed to each non-blur clip view; it is reapplied after every layout rebuild.
     */
    private int radius = 0;

    /**
     * When equal to ACTION_EDIT, the next changeImage(Bitmap) marks the frame as edited and clears
     * this field, so it applies once.
     */
    private String action;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame list depends on how many images were picked, so each definition in it has
        // frames for that count.
        LayoutDefMain layoutDefMain = SaveSerializableFile.getInstance().getFrameListForImages(getActivity(), imagesPaths.size());
        ArrayList<LayoutDefinition> layoutDefinitions = layoutDefMain.categories.get(1).layoutDefinitions;
        // Default when no "id" argument is given or no layoutID matches it.
        selectedLayoutDefinition = layoutDefinitions.get(0);
        bgRes = 0;
        // Decodes the first image at 100x100 bounds, with EXIF rotation applied, only to read its
        // aspect ratio; the bitmap is recycled straight away.
        Bitmap bmp = imageUtility.checkExifAndManageRotation(imagesPaths.get(0), 100, 100);
        float width = bmp.getWidth(), height = bmp.getHeight();
        bmp.recycle();
        if (getArguments() != null && getArguments().containsKey("id")) {
            int layoutId = getArguments().getInt("id");
            // a single square image uses the square layout instead of the free one
            if (imagesPaths.size() == 1 && layoutId == 0 && width == height) {
                layoutId = 2;
            }
            for (LayoutDefinition layoutDefinition : layoutDefinitions) {
                if (layoutDefinition.layoutID == layoutId) {
                    this.selectedLayoutDefinition = layoutDefinition;
                    break;
                }
            }


        } else goToEditDirect = true;
        // Layout 0 takes the first image's decoded size, so its single frame follows the photo's
        // shape, for example 100x75 for a landscape picture.
        if (selectedLayoutDefinition.layoutID == 0) {
            selectedLayoutDefinition.width = width;
            selectedLayoutDefinition.height = height;
            selectedLayoutDefinition.frames.get(0).width = width;
            selectedLayoutDefinition.frames.get(0).height = height;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWidthHeight(frameLayoutCollage);
        frameLayoutCollage.setBackgroundResource(R.color.transparent);
    }

    /**
     * Sizing waits for a global layout pass, because the view's width and height are zero before
     * it has been measured.
     */
    private void setWidthHeight(final View view) {
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive())
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Removing the listener first makes it run once; otherwise every later
                            // layout pass would rebuild the collage.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int actionBarHeight = appUtilityMethods.getActionBarHeight(getActivity());
                        // The usable area is the view's size less the action bar height.
                        pointView = new Point(view.getWidth(), view.getHeight() - actionBarHeight);
                        // The first pass applies the chosen layout; if one was applied before, it
                        // is forced again because the views are being rebuilt.
                        if (oldSelectedLayoutDefinition == null)
                            setLayoutDef(selectedLayoutDefinition, false);
                        else setLayoutDef(oldSelectedLayoutDefinition, true);
                    }
                });
        }
    }

    @Override
    protected void setLayoutDef(LayoutDefinition selectedLayoutDefinition, boolean forceApply) {
        // Passing the layout already shown does nothing unless forceApply is set.
        if (selectedLayoutDefinition != oldSelectedLayoutDefinition || forceApply) {
            // Bitmaps from the previous layout are destroyed before its views are removed and the
            // frames are rebuilt.
            destroyBitmaps();
            oldSelectedLayoutDefinition = selectedLayoutDefinition;
            frameLayoutCollage.removeAllViews();
            ViewGroup.LayoutParams layoutParams = setLayoutParams(selectedLayoutDefinition);
            frameLayoutChild = new FrameLayout(getActivity());
            ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayoutChild.setLayoutParams(childParams);

            Drawable foregoundDrawable = selectedLayoutDefinition.getForegroundDrawable(getResources());
            if (foregoundDrawable != null) {
                frameLayoutChild.setForeground(foregoundDrawable);

            }

            frameLayoutCollage.addView(frameLayoutChild);
            // Pixels per layout unit: a 1080-pixel collage for a layout 300 units wide gives 3.6,
            // so a frame at x=150 and 150 units wide sits at 540 px and is 540 px wide.
            float widthScale = layoutParams.width / selectedLayoutDefinition.width;
            float heightScale = layoutParams.height / selectedLayoutDefinition.height;
            // Only the width ratio is kept for sizing image requests.
            scale = widthScale;
            for (int i = 0; i < selectedLayoutDefinition.frames.size(); i++) {
                Frame frame = selectedLayoutDefinition.frames.get(i);
                String path = "";
                // When there are fewer images than frames, the extra frames reuse the first image;
                // with 2 images and 3 frames, frame 2 gets image 0.
                if (imagesPaths.size() - 1 < i)
                    path = imagesPaths.get(0);
                else path = imagesPaths.get(i);
                addImageView(frame, widthScale, heightScale, path, frameLayoutChild);
                if (frame.path == null && !frame.isBlur) {

                }
            }
            frameLayoutChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // The new views get the current padding and radius, so a rebuild keeps the user's
            // settings.
            setMargin(padding);
            setRadius(radius);
        }
    }

    /**
     * Scales the path from the frame's own size to the drawable's bounds and fills it in solid red
     * through SRC_IN.
     */
    private Drawable createShapeDrawable(Frame frame, Path path) {
        PathShape pathShape = new PathShape(path, frame.width, frame.height);

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(pathShape);
        shapeDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        return shapeDrawable;
    }

    /**
     * Nests three views per frame: a positioned FrameLayout at the frame's pixel size, a
     * CustomClipView for margin and rounding, and the ImageView. setMargin, setRadius and the
     * selection code rely on the ImageView's parent being that CustomClipView.
     */
    private void addImageView(final Frame frame, float widthScale, float heightScale, final String imagePath, FrameLayout frameLayoutChild) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (frame.width * widthScale), (int) (frame.height * heightScale));

        FrameLayout frameLayout = new FrameLayout(getActivity());

        frameLayout.setX(frame.x * widthScale);
        frameLayout.setY(frame.y * heightScale);
        frameLayout.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams marginParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        CustomClipView frameLayoutForMargin = new CustomClipView(frame, getActivity());
        frameLayoutForMargin.setLayoutParams(marginParams);
        View view;
        if (frame.isBlur) {
            ImageView iv = new ImageView(getActivity());
            // The blurred copy is decoded at the frame's pixel size.
            Bitmap b = imageUtility.checkExifAndManageRotation(imagePath, layoutParams.width, layoutParams.height);
            b = BlurBuilder.blur(getActivity(), b);
            float ratiobmp = b.getWidth() / (float) b.getHeight();
            float iw, ih;
            // scale the blurred image so it covers the whole frame
            if (b.getWidth() > b.getHeight()) {
                ih = layoutParams.height;
                iw = ih * ratiobmp;
                if (iw < layoutParams.width) {
                    iw = layoutParams.width;
                    ih = iw / ratiobmp;
                }
            } else {
                iw = layoutParams.width;
                ih = iw / ratiobmp;
                if (ih < layoutParams.height) {
                    ih = layoutParams.height;
                    iw = ih * ratiobmp;
                }
            }
            // The cover size is enlarged by a fifth and centred with negative offsets. A 400x300
            // bitmap in a 200x200 frame covers at 267x200, then grows to 320x240 and is drawn at
            // left -60, top -20.
            iw = iw * 1.2f;
            ih = ih * 1.2f;
            float left = (layoutParams.width - iw) / 2;
            float top = (layoutParams.height - ih) / 2;

            b = Bitmap.createScaledBitmap(b, (int) iw, (int) ih, true);

            // A white bitmap rescaled to the frame size is the destination; SRC_IN keeps the
            // blurred pixels only where it is opaque, so the result is cut to the frame's
            // rectangle.
            Bitmap mask = Bitmap.createBitmap((int) iw, (int) ih, Bitmap.Config.ARGB_8888);
            mask.eraseColor(Color.WHITE);
            mask = Bitmap.createScaledBitmap(mask, layoutParams.width, layoutParams.height, true);
            Bitmap result = mask.copy(mask.getConfig(), true);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            mCanvas.drawBitmap(b, left, top, paint);
            // The scaled blur is recycled; the frame-sized result is shown and kept in
            // frame.bitmap.
            b.recycle();
            b = result;
            iv.setImageBitmap(b);
            frame.setDetails(imagePath, iv);
            frame.bitmap = b;
            if (bgRes != 0)
                iv.setVisibility(View.GONE);
            view = iv;
        } else {
            ImageView iv = new ImageView(getActivity());
            // CENTER_CROP fills the frame and crops any overflow instead of leaving bands.
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.setDetails(imagePath, iv);
            FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(ivParams);

            // Called after setDetails, because setImageParams loads into frame.imageView from
            // frame.imagePath.
            setImageParams(frame);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped frame becomes the target of the changeImage methods, and of the
                    // crop screen through BaseActivity.selectedFrame; it is marked as selected.
                    deselectFrame();
                    selectedFrame = frame;
                    BaseActivity.selectedFrame = frame;
                    ((CustomClipView) view.getParent()).isSelected(true);
                }
            });
            view = iv;
        }
        frameLayoutForMargin.addView(view);
        frameLayout.addView(frameLayoutForMargin);
        frameLayoutChild.addView(frameLayout);
    }

    /**
     * Asks whether to retake the picture for this grid. Yes opens CameraFrag in a sub-activity for
     * a result with request code 101, the same value as SubActivity.PHOTO_EDIT.
     */
    private void showRetakeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.retakeForThisGrid);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(CameraFrag.PROVIDE_RESULT, true);
                ((BaseActivity) getActivity()).launchSubActivityForResult(CameraFrag.class.getName(), bundle, 101);

            }
        });
        builder.setNeutralButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void setImageParams(final Frame frame) {
        // A fetch still pending for the frame's earlier image must not overwrite the new one.
        if (frame.asyncTask != null)
            frame.asyncTask.cancel(true);
        // A live bitmap, such as one from changeImage(Bitmap) or an earlier fetch, is shown
        // directly without reloading.
        if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
            frame.imageView.setImageBitmap(frame.bitmap);
        } else {
            // The request size is the frame's pixel size: 150 units at scale 3.6 asks for 540 px.
            frame.reqWidth = (int) (frame.width * scale * extraScale);
            frame.reqHeight = (int) (frame.height * scale * extraScale);
            // Glide shows the image now, while fetchBitmapInBackground decodes a bitmap of the
            // same size into frame.bitmap so a later call can show it directly.
            Glide.with(getActivity()).load(frame.imagePath).apply(new RequestOptions().override(frame.reqWidth, frame.reqHeight)).into(frame.imageView);
            frame.asyncTask = imageUtility.fetchBitmapInBackground(new ICallBack() {
                @Override
                public void onComplete(Object result) {
                    if (result == null)
                        return;
                    // A result that arrives after the fragment has been detached is dropped.
                    if (getActivity() == null)
                        return;
                    frame.bitmap = (Bitmap) result;
                }
            }, frame.imagePath, frame.reqWidth, frame.reqHeight);
        }
    }


    /**
     * Only the first path of the list is used, so an empty list throws.
     */
    public void changeImage(ArrayList<String> image) {
        if (selectedFrame == null)
            return;

        // The old bitmap is recycled and cleared, so setImageParams loads from the new path
        // instead of showing it.
        if (selectedFrame.bitmap != null && !selectedFrame.bitmap.isRecycled()) {
            selectedFrame.bitmap.recycle();
            selectedFrame.bitmap = null;
            selectedFrame.isEdited = false;
        }
        // The first matching entry is swapped in place, keeping the order of imagesPaths that
        // later layout rebuilds use to assign images to frames.
        for (int i = 0; i < imagesPaths.size(); i++) {
            if (imagesPaths.get(i).equals(selectedFrame.imagePath)) {
                imagesPaths.remove(i);
                imagesPaths.add(i, image.get(0));
                break;
            }
        }
        selectedFrame.imagePath = image.get(0);
        setImageParams(selectedFrame);
    }

    public void changeImage(String imagePath) {
        if (selectedFrame == null)
            return;
        selectedFrame.imagePath = imagePath;
        // Decodes at the reqWidth and reqHeight that setImageParams last stored for this frame.
        Bitmap bitmap = imageUtility.getExactSizeBitmap(imagePath, selectedFrame.reqWidth, selectedFrame.reqHeight);
        changeImage(bitmap);
        // In the MainFrag subclass, the change is saved straight away.
        if (this instanceof MainFrag) {
            ((MainFrag) this).onSaveClick();
        }
    }

    /**
     * Sets the path first so the frame records where the new bitmap came from.
     */
    private void changeImage(Bitmap currentBitmap, String cropPathFinal) {
        selectedFrame.imagePath = cropPathFinal;
        changeImage(currentBitmap);
    }

    public void changeImage(Bitmap bitmap) {
        if (selectedFrame == null)
            return;
        // A non-recycled bitmap here makes setImageParams show it directly.
        selectedFrame.bitmap = bitmap;
        if (action != null && action.equals(ACTION_EDIT)) {
            selectedFrame.isEdited = true;
            action = null;
        }
        setImageParams(selectedFrame);


    }


    /**
     * Must be called after setLayoutDef, since it walks oldSelectedLayoutDefinition; blur frames
     * keep no margin.
     */
    public void setMargin(int progress) {
        padding = progress;
        for (int i = 0; i < oldSelectedLayoutDefinition.frames.size(); i++) {
            if (oldSelectedLayoutDefinition.frames.get(i).isBlur)
                continue;
            // The cast relies on addImageView having placed each ImageView inside a
            // CustomClipView.
            CustomClipView v = (CustomClipView) oldSelectedLayoutDefinition.frames.get(i).imageView.getParent();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            layoutParams.setMargins(padding, padding, padding, padding);
            v.setLayoutParams(layoutParams);
        }

    }

    /**
     * Like setMargin, it must follow setLayoutDef and skips blur frames.
     */
    public void setRadius(int progress) {
        radius = progress;
        for (int i = 0; i < oldSelectedLayoutDefinition.frames.size(); i++) {
            Frame f = oldSelectedLayoutDefinition.frames.get(i);
            if (f.isBlur)
                continue;
            View imageView = f.imageView;
            CustomClipView frameLayout = (CustomClipView) imageView.getParent();
            // Clipping must be on for the rounded corners to cut the image; invalidate redraws
            // with the new radius.
            frameLayout.setClipChildren(true);
            frameLayout.RADIUS_IN_PIXELS = progress;
            frameLayout.invalidate();

        }
    }

    /**
     * The highlight on the wrapper is cleared before the reference is dropped, here and in
     * BaseActivity.selectedFrame.
     */
    public void deselectFrame() {
        if (selectedFrame != null)
            ((CustomClipView) selectedFrame.imageView.getParent()).isSelected(false);
        selectedFrame = null;
        BaseActivity.selectedFrame = null;
    }

}
