// Stand-in for GPUImage's filter (an OpenGL renderer, which cannot run here): holds no shader;
// destroy() has nothing to free.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public void destroy() {
    }
}
