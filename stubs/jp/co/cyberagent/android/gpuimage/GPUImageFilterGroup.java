/*
 * Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup (GPUImage for Android 1.x, an OpenGL ES image filter
 * library; the registry serves only 2.x, whose packages differ, and there is no GPU here).
 * Applies its filters one after another.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters applied in order.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters != null ? filters : new ArrayList<GPUImageFilter>();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    @Override
    protected void apply(int[] pixels) {
        for (GPUImageFilter filter : mFilters) {
            if (filter != null) {
                filter.apply(pixels);
            }
        }
    }

    @Override
    public String toString() {
        return "GPUImageFilterGroup" + mFilters;
    }
}
