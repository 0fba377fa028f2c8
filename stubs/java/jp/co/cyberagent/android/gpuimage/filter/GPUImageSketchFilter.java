// Plain stand-in for GPUImage's sketch filter (see GPUImage).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSketchFilter extends GPUImageFilter {
}
