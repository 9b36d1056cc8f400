// Stand-in for the camera device (old androidx.camera.core alpha API): only called members.
package androidx.camera.core;

public enum FlashMode { AUTO, ON, OFF }
