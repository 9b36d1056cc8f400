// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {
    private OnPreviewOutputUpdateListener listener;

    /**
     * The config is dropped, so its aspect ratio has no effect, unlike CameraX.
     */
    public Preview(PreviewConfig config) {}

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) { this.listener = listener; }

    void deliverOutput() { if (listener != null) listener.onUpdated(new PreviewOutput()); }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);

        public SurfaceTexture getSurfaceTexture() { return surfaceTexture; }
    }
}
