package com.SoltaNia.BeautyCameraPhotoEditor.adapter;

/**
 * EditFrag only declares a field of this type; nothing creates one.
 */
public class DrawAdapter {
}
