// Plain stand-in for GPUImage's Kuwahara filter (see GPUImage).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    public void setRadius(int radius) {
    }
}
