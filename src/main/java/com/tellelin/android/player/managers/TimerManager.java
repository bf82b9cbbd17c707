/*
 * Holds one shared instance that passes timeline times on to an OverlayManager; each getInstance
 * call replaces that OverlayManager with a new one for the given fragment.
 */
package com.tellelin.android.player.managers;

import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.player.PlayerFragment;

import java.util.List;

public class TimerManager {

    private static TimerManager instance;

    private OverlayManager overlayManager;

    private TimerManager() {
    }

    public static TimerManager getInstance(PlayerFragment playerFragment) {
        if (null == instance) {
            instance = new TimerManager();
        }
        // Runs on every call, not only the first, so an OverlayManager obtained earlier from
        // getOverlayManager no longer gets timeline updates.
        instance.overlayManager = new OverlayManager(playerFragment);

        return instance;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    /**
     * Calls loadNextOverlay first and then updateOverlays, both with the same time.
     */
    public void setCurrentTimelineTime(long currentTime) {
        overlayManager.loadNextOverlay(currentTime);
        overlayManager.updateOverlays(currentTime);
    }

    public void setOverlaysToLoad(List<OverlayTO> overlaysToLoad) {
        overlayManager.setOverlaysToLoad(overlaysToLoad);
    }
}
