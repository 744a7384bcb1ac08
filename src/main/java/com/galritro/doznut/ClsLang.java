package com.galritro.doznut;

import android.content.Context;

/**
 * Gives the text of a language key: the app's string resource of that name.
 */
public class ClsLang {
    private Context mContext;

    ClsLang(Context context) {
        mContext = context;
    }

    public String getLang(String key) {
        // A key with no string resource gives id 0, so getString throws NotFoundException.
        return mContext.getString(mContext.getResources().getIdentifier(key, "string", mContext.getPackageName()));
    }
}
