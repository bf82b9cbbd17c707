package com.tellelin.android.player.player;

/**
 * How the player lays out its video: phoneOrientation true means the phone is held upright, so
 * the video takes the whole width.
 */
public class PlayerConfig {

    private final boolean phoneOrientation;

    public PlayerConfig(boolean phoneOrientation) {
        this.phoneOrientation = phoneOrientation;
    }

    public boolean isPhoneOrientation() {
        return phoneOrientation;
    }
}
