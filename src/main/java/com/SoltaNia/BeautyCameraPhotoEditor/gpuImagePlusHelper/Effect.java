package com.SoltaNia.BeautyCameraPhotoEditor.gpuImagePlusHelper;

/**
 * A filter or an adjustment for the GPU image renderer. A filter's config is a complete rule
 * string; an adjustment's config is a rule that takes its current value as the last argument.
 */
public class Effect {
    public String name;
    public int preRes;
    public boolean isFilter;
    public float value, defaultValue, min, max;
    /** Whether the intensity control applies to this effect. */
    public boolean applyFilterIndex;
    private String config;

    public Effect(String name, int preRes, boolean isFilter, String config, float defaultValue,
                  float min, float max, boolean applyFilterIndex) {
        this.name = name;
        this.preRes = preRes;
        this.isFilter = isFilter;
        this.config = config;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        this.min = min;
        this.max = max;
        this.applyFilterIndex = applyFilterIndex;
    }

    /**
     * A filter's config as set; an adjustment's config followed by its value, e.g.
     * "@adjust brightness 0.2".
     */
    public String getConfig() {
        return isFilter ? config : config + " " + value;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void reset() {
        value = defaultValue;
    }
}
