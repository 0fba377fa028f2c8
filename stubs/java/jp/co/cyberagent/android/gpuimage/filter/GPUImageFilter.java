// Plain stand-in for GPUImage's filter (see GPUImage): it draws nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
}
