package com.galritro.doznut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cocoa_studio.doznut.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The site's addresses, logging, toasts and icon downloads shared by the app's classes.
 */
public class ClsDn {
    private static final String TAG = "doznut";

    // The request of the social login that is running, kept for the result that ActMain receives.
    public static JSONObject socialInfo;

    private Context mContext;

    ClsDn(Context context) {
        mContext = context;
    }

    public String getApiUrl() {
        return mContext.getString(R.string.api_url);
    }

    public String getSiteDomain() {
        return mContext.getString(R.string.site_domain);
    }

    /**
     * The query-string tail of the site's /oauth page: "&isMerge=Y&provider=...&used_login_btn=...&back_url=...".
     */
    public String getUrlstate(boolean isMerge, String provider, String usedLoginBtn, String backUrl) {
        // Only back_url is URL-encoded; provider and usedLoginBtn go in as given. For example,
        // backUrl "/my?a=1" gives "&back_url=%2Fmy%3Fa%3D1".
        String state = "&isMerge=" + (isMerge ? "Y" : "N") + "&provider=" + provider + "&used_login_btn=" + usedLoginBtn;
        try {
            return state + "&back_url=" + URLEncoder.encode(backUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    // level is one of "v", "d", "i", "w" and "e", as Log's methods are named.
    public void dnLog(String level, String message) {
        // Log.VERBOSE is 2, so "v" gives 2 and "e" gives 6, which is Log.ERROR. Any other level
        // gives 1, which is none of Log's priorities.
        Log.println(Log.VERBOSE + "vdiwe".indexOf(level), TAG, message);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads the image at the URL given to execute() and hands it, on the main thread, to
     * addImage in "add" mode or to changeImage in "change" mode.
     */
    public static class NetworkImageBitmapReturn extends AsyncTask<String, Void, Bitmap> {
        private DoznutInterface target;
        private String mode;
        private int position;

        public NetworkImageBitmapReturn(DoznutInterface target, String mode, int position) {
            this.target = target;
            this.mode = mode;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            // Only the first URL is used. An IOException is logged and yields null, and
            // onPostExecute still hands that null to the target.
            try (InputStream in = new URL(url[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, "image " + url[0] + ": " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A mode other than "add" or "change" drops the bitmap.
            if ("add".equals(mode)) {
                target.addImage(position, bitmap);
            } else if ("change".equals(mode)) {
                target.changeImage(position, bitmap);
            }
        }
    }
}
