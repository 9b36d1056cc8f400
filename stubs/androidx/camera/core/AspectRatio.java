// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

public enum AspectRatio { RATIO_4_3, RATIO_16_9 }
