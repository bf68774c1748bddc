// Stand-in for the GPUImageMovieWriter of a GPUImage fork with video recording (not served): records nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMovieWriter extends GPUImageFilter {

    public void stopRecording() {
    }
}
