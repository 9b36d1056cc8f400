// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CameraX {
    private static final List<UseCase> bound = new ArrayList<>();

    /** Binds the use cases until the owner is destroyed; a bound Preview gets its output at once. */
    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        final List<UseCase> list = Arrays.asList(useCases);
        bound.addAll(list);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) bound.removeAll(list);
        });
        for (UseCase useCase : useCases) {
            if (useCase instanceof Preview) ((Preview) useCase).deliverOutput();
        }
    }

    public static boolean isBound(UseCase useCase) { return bound.contains(useCase); }
}
