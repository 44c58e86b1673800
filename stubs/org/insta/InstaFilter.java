// Stand-in for the Insta filter set built on GPUImage (an OpenGL renderer, not available here): a
// named filter that changes nothing.
package org.insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InstaFilter extends GPUImageFilter {

    private final String name;

    public InstaFilter(Context context, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
