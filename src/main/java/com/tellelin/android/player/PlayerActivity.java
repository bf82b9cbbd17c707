package com.tellelin.android.player;

import android.app.Activity;
import android.os.Bundle;

import com.tellelin.android.data.LiveStreamCameraTO;

/**
 * Hosts the live view of the camera passed in as EXTRA_CAMERA.
 */
public class PlayerActivity extends Activity {

    public static final String EXTRA_CAMERA = "camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            LiveStreamCameraTO camera = (LiveStreamCameraTO) getIntent().getSerializableExtra(EXTRA_CAMERA);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, PlayerFragment.newInstance(camera))
                    .commit();
        }
    }
}
