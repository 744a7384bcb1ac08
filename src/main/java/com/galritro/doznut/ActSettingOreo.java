package com.galritro.doznut;

/**
 * The settings screen that the option menu opens from Android 8.0 on.
 */
public class ActSettingOreo extends ActSetting {
}
