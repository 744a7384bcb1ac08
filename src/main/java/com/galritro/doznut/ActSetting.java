package com.galritro.doznut;

import android.app.Activity;
import android.os.Bundle;

import com.cocoa_studio.doznut.R;

/**
 * The settings screen that the option menu opens before Android 8.0.
 */
public class ActSetting extends Activity {
    /**
     * Only shows the layout. ActSettingOreo inherits this screen unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
