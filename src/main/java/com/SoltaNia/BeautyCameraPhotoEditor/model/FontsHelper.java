package com.SoltaNia.BeautyCameraPhotoEditor.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asset paths of the text fonts. Index 0 is the default font.
 */
public class FontsHelper {
    public static final ArrayList<String> fonts = new ArrayList<>(Arrays.asList(
            "fonts/font1.ttf", "fonts/font2.ttf", "fonts/font3.ttf", "fonts/font4.ttf"));
}
