// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

public final class PreviewConfig {
    final AspectRatio aspectRatio;

    private PreviewConfig(AspectRatio aspectRatio) { this.aspectRatio = aspectRatio; }

    public static final class Builder {
        private AspectRatio aspectRatio = AspectRatio.RATIO_4_3;

        public Builder setTargetAspectRatio(AspectRatio r) { aspectRatio = r; return this; }
        public PreviewConfig build() { return new PreviewConfig(aspectRatio); }
    }
}
