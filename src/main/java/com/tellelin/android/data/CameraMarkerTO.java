package com.tellelin.android.data;

/**
 * A marker on a camera's timeline. Nothing reads one yet, so it has no members.
 */
public class CameraMarkerTO {
}
