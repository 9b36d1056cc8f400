// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

public final class ImageCaptureConfig {
    final AspectRatio aspectRatio;
    final ImageCapture.CaptureMode captureMode;

    /**
     * captureMode is kept but never read here, unlike CameraX, where it affects capture.
     */
    private ImageCaptureConfig(Builder b) { aspectRatio = b.aspectRatio; captureMode = b.captureMode; }

    public static final class Builder {
        private AspectRatio aspectRatio = AspectRatio.RATIO_4_3;
        private ImageCapture.CaptureMode captureMode = ImageCapture.CaptureMode.MIN_LATENCY;

        public Builder setTargetAspectRatio(AspectRatio r) { aspectRatio = r; return this; }
        public Builder setCaptureMode(ImageCapture.CaptureMode m) { captureMode = m; return this; }
        public ImageCaptureConfig build() { return new ImageCaptureConfig(this); }
    }
}
