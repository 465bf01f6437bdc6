/*
 * Builds new built-in collage layouts on each call from the FRAMES table, so no caller shares a
 * LayoutDefinition with another. Both public methods walk the layout ids, call build for each list
 * they fill, and wrap the two lists in a LayoutDefMain through main: an "All" category first, then
 * a second category. build turns each {x, y, width, height} row into a Frame. It marks layout 1's
 * first frame as the blur background and gives every other frame the next numbered capture hint.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.model;

import android.content.Context;

import com.SoltaNia.BeautyCameraPhotoEditor.R;

import java.util.ArrayList;

/**
 * Builds the built-in layouts. Every call returns new objects, so callers may change them.
 */
public class SaveSerializableFile {
    /**
     * build indexes PREVIEWS and FRAMES by id, so both tables need at least this many entries.
     */
    private static final int LAYOUT_COUNT = 8;
    /**
     * In this layout only the first frame is the blur background, and it is not counted in
     * framesCount.
     */
    private static final int BLUR_LAYOUT = 1;
    /**
     * THIRD is fractional (1000 / 3), so layout 6's last row is U - 2 * THIRD high, which makes
     * the three rows reach U.
     */
    private static final float U = LayoutDefinition.UNIT, HALF = U / 2, THIRD = U / 3;
    private static final int[] PREVIEWS = {R.mipmap.layout_0, R.mipmap.layout_1, R.mipmap.layout_2,
            R.mipmap.layout_3, R.mipmap.layout_4, R.mipmap.layout_5, R.mipmap.layout_6, R.mipmap.layout_7};
    /**
     * Indexed by framesCount before it grows, so a layout can number at most four photo frames.
     */
    private static final int[] FRAME_NUMBERS = {R.mipmap.frame_number_1, R.mipmap.frame_number_2,
            R.mipmap.frame_number_3, R.mipmap.frame_number_4};
    /** Frames per layout id as {x, y, width, height}; layout 1's first frame is its blur. */
    private static final float[][][] FRAMES = {
            {{0, 0, U, U}},
            {{0, 0, U, U}, {150, 150, 700, 700}},
            {{0, 0, U, U}},
            {{0, 0, HALF, U}, {HALF, 0, HALF, U}},
            {{0, 0, U, HALF}, {0, HALF, U, HALF}},
            {{0, 0, HALF, U}, {HALF, 0, HALF, HALF}, {HALF, HALF, HALF, HALF}},
            {{0, 0, U, THIRD}, {0, THIRD, U, THIRD}, {0, 2 * THIRD, U, U - 2 * THIRD}},
            {{0, 0, HALF, HALF}, {HALF, 0, HALF, HALF}, {0, HALF, HALF, HALF}, {HALF, HALF, HALF, HALF}}
    };
    private static SaveSerializableFile instance;

    public static SaveSerializableFile getInstance() {
        if (instance == null)
            instance = new SaveSerializableFile();
        return instance;
    }

    /**
     * Camera layouts: [0] all layouts but the blur one, [1] the same set for the camera.
     */
    public LayoutDefMain getFrameList(Context context) {
        // Each id is built once per list, so changing a definition in one list, such as its
        // isSelected flag, leaves the other untouched.
        ArrayList<LayoutDefinition> all = new ArrayList<>(), camera = new ArrayList<>();
        for (int id = 0; id < LAYOUT_COUNT; id++) {
            if (id == BLUR_LAYOUT)
                continue;
            all.add(build(id));
            camera.add(build(id));
        }
        return main(all, "Camera", camera);
    }

    /**
     * [0] all layouts, [1] the layouts that take exactly count photos.
     */
    public LayoutDefMain getFrameListForImages(Context context, int count) {
        ArrayList<LayoutDefinition> all = new ArrayList<>(), matching = new ArrayList<>();
        for (int id = 0; id < LAYOUT_COUNT; id++) {
            // Every id goes into "All", including the blur layout, which getFrameList leaves out.
            all.add(build(id));
            LayoutDefinition definition = build(id);
            // For example, count 2 matches layouts 3 and 4, and count 1 matches 0, 1 and 2 (layout
            // 1's blur frame is not counted); counts of 0 or above 4 leave the list empty.
            if (definition.framesCount == count)
                matching.add(definition);
        }
        // The second category is named by the count as text, for example "3".
        return main(all, String.valueOf(count), matching);
    }

    private LayoutDefMain main(ArrayList<LayoutDefinition> all, String name, ArrayList<LayoutDefinition> second) {
        LayoutDefMain layoutDefMain = new LayoutDefMain();
        layoutDefMain.categories.add(new LayoutDefinitionCategory("All", all));
        layoutDefMain.categories.add(new LayoutDefinitionCategory(name, second));
        return layoutDefMain;
    }

    private LayoutDefinition build(int id) {
        LayoutDefinition definition = new LayoutDefinition();
        definition.layoutID = id;
        definition.previewPath = String.valueOf(PREVIEWS[id]);
        for (float[] f : FRAMES[id]) {
            Frame frame = new Frame(f[0], f[1], f[2], f[3]);
            // Only the first frame of the blur layout matches, because frames is empty just for
            // that first row.
            if (id == BLUR_LAYOUT && definition.frames.isEmpty()) {
                frame.isBlur = true;
            } else {
                // For example, layout 5's three frames get FRAME_NUMBERS[0], [1] and [2], and
                // layout 1's second frame gets [0].
                frame.preImageForCapture = FRAME_NUMBERS[definition.framesCount];
                definition.framesCount++;
            }
            definition.frames.add(frame);
        }
        return definition;
    }
}
