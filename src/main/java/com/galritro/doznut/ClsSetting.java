/*
 * Wraps three keys of the "setting" preferences file, and each key is read with its own default.
 */
package com.galritro.doznut;

import android.content.Context;

/**
 * The app's login settings, kept in the "setting" preferences file.
 */
public class ClsSetting {
    private static final String FILE = "setting";

    private Context mContext;
    private ClsPreferences preferences = new ClsPreferences();

    ClsSetting(Context context) {
        mContext = context;
    }

    public boolean isUseLogin() {
        // A missing key counts as login in use. Any stored value other than exactly "Y", such as
        // "y", turns it off.
        return "Y".equals(preferences.getPreferences(mContext, FILE, "use_login", "Y"));
    }

    public String getLoginStatus() {
        return preferences.getPreferences(mContext, FILE, "login_status", "N");
    }

    public void setUsedLoginBtn(String usedLoginBtn) {
        preferences.setPreferences(mContext, FILE, "used_login_btn", usedLoginBtn);
    }

    public String getUsedLoginBtn() {
        // Gives an empty string until a login button has been stored.
        return preferences.getPreferences(mContext, FILE, "used_login_btn", "");
    }
}
