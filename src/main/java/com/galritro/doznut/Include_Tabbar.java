/*
 * Builds a tab bar and a pop-up option menu from a JSON config and wires their clicks to the main
 * web view. view() reads the "common" sizes, converts them from dp to pixels, sizes the scroll
 * container and the menu card, and starts one image download per main tab and per option entry.
 * Each finished download calls addImage back with its position, which inflates one tab or menu
 * row, records its "type" in tabTagList and appends it. saveBadgecnt later uses tabTagList and the
 * view tags to reach a tab's badge, so view() must have run first to create the handler and find
 * the containers.
 */
package com.galritro.doznut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cocoa_studio.doznut.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DoznutInterface, whose addImage and changeImage are the bitmap callbacks that the
 * download tasks started in view() are given this object for.
 */
public class Include_Tabbar implements DoznutInterface{

    private Context mContext;
    private JSONObject jsonObject;
    /**
     * The "common" object, kept after view() so addImage can read the disable alpha from it.
     */
    private JSONObject tabCommonData;
    /**
     * tabItems are the main tabs; optionTabItems is the "option_menu" array taken from the last
     * main tab.
     */
    private JSONArray tabItems,optionTabItems;
    /**
     * clickItem holds the clickable row of the option entry being built, and optionClickSetting
     * attaches its listener to whatever row this holds at that moment.
     */
    private LinearLayout tabbar_linear,tabbar_option_linear,clickItem;
    private RoundedImageView tabbar_action;

    private TextView badge_cnt = null;

    /**
     * Stored in dp by the JSON, then overwritten with pixels in view().
     */
    private int tabHeight = 0;

    private int tabOptionMenuHeight = 0;
    private int tabOptionMenuWidth = 0;

    /**
     * Static, so one count is shared by every instance; saveBadgecnt writes it and addImage reads
     * it when a badge tab is built.
     */
    private static int badgecnt = 0;

    private ClsSetting setting;
    private ClsDn dn;
    private ClsLang lang;

    private View include_scroll;

    private CardView tabbar_option_menu;
    private FrameLayout option_menu_click_another_space;
    private Handler handler;

    /**
     * Points at the most recently constructed instance.
     */
    public static Include_Tabbar include_Tabbar;

    /**
     * Maps each item's "type" to its position; if two items share a type, the later put wins.
     */
    JSONObject tabTagList;

    /**
     * Takes the shared views from ActMain's static fields, so ActMain must have set them before
     * this runs.
     */
    Include_Tabbar(Context context, JSONObject jsonObject) {
        mContext = context;
        this.jsonObject = jsonObject;
        setting = new ClsSetting(context);
        dn = new ClsDn(context);
        lang = new ClsLang(context);
        include_scroll = ActMain.include_scroll;
        tabbar_option_menu = ActMain.tabbar_option_menu;
        include_Tabbar = this;
        option_menu_click_another_space = ActMain.option_menu_click_another_space;
        tabTagList = new JSONObject();
    }

    public void view() {
        // new Handler() binds to the calling thread's looper, so view() has to be called on a
        // thread with a looper, which saveBadgecnt then posts to.
        handler = new Handler();

        tabbar_linear = include_scroll.findViewById(R.id.scroll_addView);
        tabbar_option_linear = tabbar_option_menu.findViewById(R.id.tabbar_option_menu_linear);

        try {
            //footer json data parsing
            tabCommonData = jsonObject.getJSONObject("common");
            // getInt throws if a key is missing, which jumps to the outer catch and leaves the bar
            // hidden with no downloads started.
            tabHeight = tabCommonData.getInt("height");
            tabOptionMenuHeight = tabCommonData.getInt("option_menu_height");
            tabOptionMenuWidth = tabCommonData.getInt("option_menu_width");

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Converts dp to pixels at the baseline of 160 dpi: a height of 50 on a 480 dpi screen
            // becomes 50 * 3 = 150 pixels.
            tabHeight = Math.round(tabHeight*(dm.densityDpi / 160f));
            tabOptionMenuHeight = Math.round(tabOptionMenuHeight*(dm.densityDpi / 160f));
            tabOptionMenuWidth = Math.round(tabOptionMenuWidth*(dm.densityDpi / 160f));

            tabItems = jsonObject.getJSONArray("items");

            // With an empty "items" array the index is -1 and getJSONObject throws; a last tab
            // without "option_menu" throws too, and both end in the outer catch.
            optionTabItems = tabItems.getJSONObject(tabItems.length() - 1).getJSONArray("option_menu");

            ViewGroup.LayoutParams scrollLayoutParams = include_scroll.getLayoutParams();
            scrollLayoutParams.height = tabHeight;
            include_scroll.setLayoutParams(scrollLayoutParams);

            //Option Menu Option
            ViewGroup.LayoutParams optionMenuLayoutParams = tabbar_option_menu.getLayoutParams();
            // The card is as tall as all its rows: 48 dp rows at 320 dpi give 96 px, so three
            // entries make 288 px.
            optionMenuLayoutParams.height = tabOptionMenuHeight * optionTabItems.length();
            tabbar_option_menu.setLayoutParams(optionMenuLayoutParams);


            //Tab Menu Option
            for( int i=0; i < tabItems.length(); i++) {
                try {
                    // Main tabs are downloaded under positions 0 to n-1, and option entries (the
                    // loop below) under n and above. addImage tells them apart by position < n.
                    new ClsDn.NetworkImageBitmapReturn(this,"add",i).execute(this.dn.getApiUrl() + tabItems.getJSONObject(i).getString("photo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //Option Menu가 있다면
            for( int i=0; i < optionTabItems.length(); i++) {
                try {
                    new ClsDn.NetworkImageBitmapReturn(this,"add",tabItems.length()+i).execute(this.dn.getApiUrl() + optionTabItems.getJSONObject(i).getString("photo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when every lookup above succeeded, before any image has arrived.
            include_scroll.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            dn.dnLog("e",e.getMessage());
        }
    }

    @Override
    public void addImage(int position, Bitmap bitmap) {
        // Defaults stand for keys the item lacks; the reads below stop at the first missing key,
        // so that key and the ones after it keep these values.
        String tabBgColor = "ffffff";
        Boolean is_badge = false;
        Boolean is_icon_round = false;
        Boolean is_disable = false;
        double tabDisableAlpha = 1;

        int tabIconWidth = 30;
        int tabIconHeight = 30;
        try {
            // Positions below the main tab count index tabItems, and the rest are shifted down
            // into optionTabItems.
            JSONObject item = position < tabItems.length() ? tabItems.getJSONObject(position) : optionTabItems.getJSONObject(position - tabItems.length());
            is_icon_round = item.getBoolean("is_icon_round");
            is_disable = item.getBoolean("is_disable");
            is_badge = item.getBoolean("is_badge");
            // The JSON gives a percentage: 40 becomes 0.4; getLong drops any fraction first.
            tabDisableAlpha = tabCommonData.getLong("disable_tab_icon_alpha")*0.01;
            tabIconWidth = item.getInt("icon_width");
            tabIconHeight = item.getInt("icon_height");
            tabBgColor = item.getString("background_color");
        } catch (JSONException e) {
            dn.dnLog("e",e.getMessage());
        }

        // Both rows are inflated on every call, and only the one matching the position is used.
        LinearLayout item_rl = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_tabbar,null);
        LinearLayout item_option_rl = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_tabbar_option_menu,null);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        tabIconHeight = Math.round(tabIconHeight*(dm.densityDpi / 160f));
        tabIconWidth = Math.round(tabIconWidth*(dm.densityDpi / 160f));

        ImageView option_image = null;
        TextView option_text = null;
        String optionText = "";
        String tagname = "";

        if (position < tabItems.length()) { // main tabbar
            try {
                tagname = tabItems.getJSONObject(position).getString("type");
                tabTagList.put(tagname,position);
            } catch (JSONException e) {
                dn.dnLog("e",e.getMessage());
            }
            tabbar_action = item_rl.findViewById(R.id.tab_round_icon);
            // Each main tab is given the scaled bar height and weight 1.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight);
            lp.weight = 1;
            item_rl.setLayoutParams(lp);
            // parseColor throws IllegalArgumentException if the color string is not a valid hex
            // value.
            item_rl.setBackgroundColor(Color.parseColor("#"+tabBgColor));
            ViewGroup.LayoutParams tabbar_rlLayoutParams= tabbar_action.getLayoutParams();
            tabbar_rlLayoutParams.height = tabIconHeight;
            tabbar_rlLayoutParams.width = tabIconWidth;
            tabbar_action.setLayoutParams(tabbar_rlLayoutParams);
            tabbar_action.mutateBackground(false);
            tabbar_action.setImageBitmap(bitmap);
        } else if (position >= tabItems.length()) { //option Menu
            try {
                optionText = this.lang.getLang(optionTabItems.getJSONObject(position-tabItems.length()).getString("option_text"));
                tagname = this.optionTabItems.getJSONObject(position-tabItems.length()).getString("type");
                tabTagList.put(tagname,position);
            } catch (JSONException e) {
                dn.dnLog("e",e.getMessage());
            }
            option_image = item_option_rl.findViewById(R.id.option_image);
            option_text = item_option_rl.findViewById(R.id.option_text);
            clickItem = item_option_rl.findViewById(R.id.tabbar_option_menu_item);
            // Each option row is sized to the scaled menu width, and its height is the per-row
            // height times the entry count.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabOptionMenuWidth, tabOptionMenuHeight*optionTabItems.length());
            lp.weight = 1;
            item_option_rl.setLayoutParams(lp);
            item_option_rl.setBackgroundColor(Color.parseColor("#"+tabBgColor));

            ViewGroup.LayoutParams iconLayoutParams= option_image.getLayoutParams();
            iconLayoutParams.height = tabIconHeight;
            iconLayoutParams.width = tabIconWidth;
            option_image.setLayoutParams(iconLayoutParams);
            option_image.setImageBitmap(bitmap);

            ViewGroup.LayoutParams tlayoutparams= option_text.getLayoutParams();
            tlayoutparams.height = tabIconHeight;
            option_text.setLayoutParams(tlayoutparams);
            option_text.setText(optionText);
        }

        // A tab of type "my" is dimmed and disabled while login is not in use; it acts on
        // tabbar_action, the icon of the last main tab built.
        if ("my".contentEquals(tagname) && !setting.isUseLogin()) {
            tabbar_action.setAlpha((float) tabDisableAlpha);
            tabbar_action.setEnabled(false);
        }

        // The badge starts hidden at a count of zero and otherwise shows the shared count.
        if(is_badge) {
            RelativeLayout badge_rl = item_rl.findViewById(R.id.badge_view);
            badge_cnt = item_rl.findViewById(R.id.badge_cnt);
            if(badgecnt==0){
                badge_rl.setVisibility(View.GONE);
            }else{
                badge_rl.setVisibility(View.VISIBLE);
                badge_cnt.setText(checkBadgecnt(badgecnt));
            }
        }

        if (position < tabItems.length()) {
            // Rounds the icon into an oval when the item asks for it.
            tabbar_action.setOval(is_icon_round);

            if(is_disable) {
                tabbar_action.setEnabled(false);
                tabbar_action.setAlpha((float) tabDisableAlpha);
            }

            // The tag is the tab's position, which the click handler and saveBadgecnt look up.
            tabbar_action.setTag(position);

            tabbar_action.setTileModeX(Shader.TileMode.REPEAT);
            tabbar_action.setTileModeY(Shader.TileMode.REPEAT);
        }

        if (position < tabItems.length()) {
            // The tab of type "optionMenu" toggles the menu card, and every other main tab loads
            // its URL.
            if (!"optionMenu".contentEquals(tagname)) {
                tabbar_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(checkOptionMenuVisible()){
                                turnOffOptionMenu();
                            }
                            // The tag stored above is the position boxed as an Integer, so this
                            // cast reads the tab's own JSON item.
                            JSONObject json = tabItems.getJSONObject((int) v.getTag());
                            String url = json.getString("url");
                            if (url.contains("openAppAction")) {
                                // A URL containing "openAppAction" has the login status put in
                                // place of its %s.
                                ActMain.mainWb.loadUrl(url.replace("%s", setting.getLoginStatus()));
                            } else {
                                ActMain.mainWb.loadUrl(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
            } else {
                tabbar_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!checkOptionMenuVisible()){
                            turnOnOptionMenu();
                            // Clicking the backdrop outside the menu closes it; the listener is
                            // set again each time the menu opens.
                            option_menu_click_another_space.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    turnOffOptionMenu();
                                }
                            });
                        }else{
                            turnOffOptionMenu();
                        }
                    }

                });
            }
            tabbar_linear.addView(item_rl);
        } else if (position >= tabItems.length()) {
            // The row's listener is set from its type before the row is added.
            optionClickSetting(tagname);
            tabbar_option_linear.addView(item_option_rl);
        }
    }

    /**
     * Any state other than GONE, INVISIBLE included, counts as shown.
     */
    private Boolean checkOptionMenuVisible() {
        if(tabbar_option_menu.getVisibility() != View.GONE){
            return true;
        }
        return false;
    }

    private void turnOnOptionMenu(){
        tabbar_option_menu.setVisibility(View.VISIBLE);
        option_menu_click_another_space.setVisibility(View.VISIBLE);
    }

    private void turnOffOptionMenu(){
        tabbar_option_menu.setVisibility(View.GONE);
        option_menu_click_another_space.setVisibility(View.GONE);
    }

    /**
     * Only these two types get a listener; a row of any other type does nothing when clicked.
     */
    private void optionClickSetting(String type) {
        switch (type) {
            case "optionMenuAppSetting":
                clickItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        turnOffOptionMenu();
                        Intent i;
                        // On API 26 and later ActSettingOreo opens; earlier versions open
                        // ActSetting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //API 26 이상일 때
                            i = new Intent(ActMain.mainAct, ActSettingOreo.class);
                        else
                            i = new Intent(ActMain.mainAct, ActSetting.class);
                        ActMain.mainAct.startActivity(i);
                    }
                });
                break;
            case "optionMenuAppFinish":
                clickItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActMain.mainAct.finish();
                    }
                });
                break;
        }
    }

    @Override
    public void changeImage(int position, Bitmap bitmap) {
        // Uses position as the child index in tabbar_linear, so it expects the child at that index
        // to be that tab.
        LinearLayout item_rl = (LinearLayout) tabbar_linear.getChildAt(position);
        RoundedImageView tabbar_action = item_rl.findViewById(R.id.tab_round_icon);
        tabbar_action.setImageBitmap(bitmap);
        tabbar_linear.invalidate();
    }

    /**
     * Looks up the tab by its "type" name and shows or hides its badge for the new count.
     */
    public void saveBadgecnt(String index_str,int cnt){
        badgecnt = cnt;
        try {
            // A type never recorded by addImage makes getInt throw, which is logged, after the
            // shared count has already changed.
            final int index = tabTagList.getInt(index_str);
            // Finds the icon whose Integer tag equals the position, then reaches the badge through
            // the icon's parent.
            View tab = tabbar_linear.findViewWithTag(index);
            if (tab == null) return;
            LinearLayout item_rl = (LinearLayout) tab.getParent();
            RelativeLayout badge_rl = item_rl.findViewById(R.id.badge_view);
            TextView tab_badge_cnt = item_rl.findViewById(R.id.badge_cnt);
            // Posts the view changes to the handler created in view(), so callers on other threads
            // do not touch views directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // badge_cnt is set only once some tab with is_badge has been built, so until
                    // then nothing changes on screen.
                    if(badge_cnt!=null){
                        if(badgecnt==0){
                            badge_rl.setVisibility(View.GONE);
                        }else{
                            badge_rl.setVisibility(View.VISIBLE);
                            tab_badge_cnt.setText(checkBadgecnt(badgecnt));
                        }
                    }
                }
            });
        } catch (JSONException e) {
            dn.dnLog("e",e.getMessage());
        }

    }

    /**
     * Caps the label: 100 shows "99+" and 5 shows "5".
     */
    private String checkBadgecnt(int cnt) {
        if(cnt>99){
            return "99+";
        }else{
            return cnt+"";
        }
    }
}
