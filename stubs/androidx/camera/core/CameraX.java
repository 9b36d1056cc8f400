// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {

    /** A bound Preview gets its output at once; there is no device to start or stop. */
    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof Preview) ((Preview) useCase).deliverOutput();
        }
    }
}
