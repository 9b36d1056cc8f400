// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    private final ImageCaptureConfig config;
    private FlashMode flashMode = FlashMode.OFF;

    public ImageCapture(ImageCaptureConfig config) { this.config = config; }

    public FlashMode getFlashMode() { return flashMode; }
    public void setFlashMode(FlashMode flashMode) { this.flashMode = flashMode; }

    /** On the executor: writes a 1280-wide JPEG of a printed page in the configured ratio to file. */
    public void takePicture(File file, Executor executor, OnImageSavedListener listener) {
        executor.execute(() -> {
            // Height follows only the aspect ratio; flashMode never changes the image here, unlike
            // CameraX, where the picture comes from the camera and the flash setting applies.
            int w = 1280, h = config.aspectRatio == AspectRatio.RATIO_16_9 ? 720 : 960;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(245, 243, 236));
            Paint ink = new Paint();
            ink.setColor(Color.rgb(40, 40, 48));
            for (int y = h / 8, i = 0; y < h * 7 / 8; y += h / 12, i++) {
                canvas.drawRect(w / 10f, y, w * (i % 3 == 0 ? 0.5f : 0.85f), y + h / 40f, ink);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                listener.onError(ImageCaptureError.FILE_IO_ERROR, "Failed to write " + file, e);
                return;
            }
            listener.onImageSaved(file);
        });
    }

    public enum CaptureMode { MIN_LATENCY, MAX_QUALITY }

    public enum ImageCaptureError { UNKNOWN_ERROR, FILE_IO_ERROR }

    public interface OnImageSavedListener {
        void onImageSaved(File file);
        void onError(ImageCaptureError error, String message, Throwable cause);
    }
}
