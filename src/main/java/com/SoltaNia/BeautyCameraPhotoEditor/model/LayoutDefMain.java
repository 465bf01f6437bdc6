package com.SoltaNia.BeautyCameraPhotoEditor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The layout categories offered by a screen.
 */
public class LayoutDefMain implements Serializable {
    public ArrayList<LayoutDefinitionCategory> categories = new ArrayList<>();
}
