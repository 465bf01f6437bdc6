/*
 * Builds two fixed, static arrays of Effect objects: the filter list and the editor's adjustment
 * tabs. Each filter made through filter() has default 1, range 0 to 1 and the intensity control
 * on. "None" is built directly, so its config is empty and the control is off. The tabs are not
 * filters, so getConfig adds their current value to the rule. Effect fields are public and the
 * arrays are shared, so a value changed on one screen stays in place for every later reader until
 * reset() is called.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper;

import com.SoltaNia.BeautyCameraPhotoEditor.R;

/**
 * The filters of the filter list and the editor's effect tabs.
 */
public class EffectsHelper {
    /** Filters; [0] applies nothing. */
    public static final Effect[] effects = {
            new Effect("None", R.mipmap.filter_0, true, "", 1, 0, 1, false),
            filter("Mono", R.mipmap.filter_1, "@adjust saturation 0"),
            filter("Warm", R.mipmap.filter_2, "@adjust whitebalance 0.35 0"),
            filter("Cool", R.mipmap.filter_3, "@adjust whitebalance -0.35 0"),
            filter("Fade", R.mipmap.filter_4, "@curve RGB(0,40)(255,225)"),
            filter("Vivid", R.mipmap.filter_5, "@adjust saturation 1.5 @adjust contrast 1.15"),
            filter("Bright", R.mipmap.filter_6, "@curve RGB(0,0)(128,150)(255,255)"),
            filter("Dusk", R.mipmap.filter_7, "@adjust hsl 0.1 0 0"),
            filter("Sepia", R.mipmap.filter_8, "@adjust saturation 0 @curve R(0,20)(255,255)G(0,10)(255,230)B(0,0)(255,190)"),
            filter("Retro", R.mipmap.filter_9, "@curve R(0,30)(128,140)(255,240)G(0,20)(255,230)B(0,40)(255,200) @adjust saturation 0.8"),
            filter("Noir", R.mipmap.filter_10, "@adjust saturation 0 @adjust contrast 1.4"),
            filter("Glow", R.mipmap.filter_11, "@adjust exposure 0.3 @adjust contrast 0.9"),
            filter("Shade", R.mipmap.filter_12, "@adjust exposure -0.3"),
            filter("Rose", R.mipmap.filter_13, "@curve R(0,0)(128,150)(255,255)"),
            filter("Mint", R.mipmap.filter_14, "@curve G(0,0)(128,150)(255,255)"),
            filter("Ocean", R.mipmap.filter_15, "@curve B(0,0)(128,155)(255,255) @adjust saturation 1.1"),
            filter("Lemon", R.mipmap.filter_16, "@curve R(0,0)(128,145)(255,255)G(0,0)(128,145)(255,255)"),
            filter("Vignette", R.mipmap.filter_17, "@vignette 0.2 0.8"),
            filter("Drama", R.mipmap.filter_18, "@adjust shadowhighlight -60 60 @adjust contrast 1.2"),
            filter("Shift", R.mipmap.filter_19, "@adjust hue 90")
    };

    /** Editor tabs: [0] takes the filter picked from effects, the others carry their value. */
    public static final Effect[] effectConfigs = {
            new Effect("Filter", R.mipmap.filter_tab, true, "", 1, 0, 1, false),
            new Effect("Brightness", R.mipmap.brightness, false, "@adjust brightness", 0, -1, 1, true),
            new Effect("Contrast", R.mipmap.contrast, false, "@adjust contrast", 1, 0, 2, true),
            new Effect("Saturation", R.mipmap.saturation, false, "@adjust saturation", 1, 0, 2, true),
            new Effect("Sharpen", R.mipmap.sharpen, false, "@adjust sharpen", 0, 0, 10, true)
    };

    /**
     * A shorthand for a complete filter rule: default 1, range 0 to 1, intensity control on.
     */
    private static Effect filter(String name, int preRes, String config) {
        return new Effect(name, preRes, true, config, 1, 0, 1, true);
    }
}
