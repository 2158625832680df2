/*
 * Central settings shared by the screens: server endpoints built from one base address, the keys
 * under which user data is stored, a country list, a keyboard helper, and typed wrappers around
 * one private SharedPreferences file. Every save and get goes through prefs(context), so all keys
 * share that one file and any Context of the app reaches the same values. Saves use apply, so they
 * are written in the background but visible to later reads at once. Getters return defaults when a
 * key was never saved: empty text, false, or "[]" for the MT4 list.
 */
package com.obravex.icmbapp.Engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Server addresses, stored-preference keys and the small helpers every screen shares. Values are
 * kept in one private SharedPreferences file, reached only through the Context a caller gives.
 */
public class App {

    // Section key of the screen last opened from the home cards.
    public static String whichFragOpen = "nav_home";

    /**
     * Name of the preferences file; changing it would leave every value saved under the old name
     * out of reach.
     */
    private static final String PREF_NAME = "icmb-user";

    /**
     * Each endpoint below is computed from BASE_URL once, when the class loads, so reassigning
     * BASE_URL later does not change them.
     */
    public static String BASE_URL = "https://broker-portal.example/";
    public static String WEBSITE_URL = BASE_URL;
    public static String SIGNINURL = BASE_URL + "api/signin.php";
    public static String FORGOT_PASS_URL = BASE_URL + "api/forgot_password.php";
    public static String UNAME_AVAILABILITY_URL = BASE_URL + "api/username_check.php";
    public static String SIGNUPURL = BASE_URL + "api/signup.php";
    public static String UPDATE_PROFILE_URL = BASE_URL + "api/update_profile.php";
    public static String CHANGE_PASSWORD_URL = BASE_URL + "api/change_password.php";
    public static String SEARCH_MT4_URL = BASE_URL + "api/mt4_accounts.php";
    public static String LINK_MT4_URL = BASE_URL + "api/link_mt4.php";
    public static String UPLOAD_DOCUMENTS_URL = BASE_URL + "api/upload_document.php";
    public static String DEMO_ACCOUNT_URL = BASE_URL + "api/demo_account.php";
    public static String LIVE_URL = BASE_URL + "api/live_account.php";
    public static String RECOMMEND_US_URL = BASE_URL + "api/recommend_us.php";
    public static String MEET_US_URL = BASE_URL + "api/meet_us.php";
    public static String DEPOSIT_BANK_TRANSFER_URL = BASE_URL + "api/deposit_bank_transfer.php";
    public static String DEPOSIT_BANK_TRANSFER_ADVICE_URL = BASE_URL + "api/deposit_bank_transfer_advice.php";
    public static String WITHDRAWAL_BANK_TRANSFER_URL = BASE_URL + "api/withdrawal.php";
    public static String FORMS_LIST_URL = BASE_URL + "api/forms_list.php";
    public static String MAILBOX_URL = BASE_URL + "api/mailbox.php";
    public static String CALENDER_FOREX_URL = BASE_URL + "api/calendar.php";
    public static String MARKET_HRS_URL = BASE_URL + "api/market_hours.php";
    public static String LIVE_QUOTES_URL = BASE_URL + "api/live_quotes.php";
    public static String DAILY_REPORT_URL = BASE_URL + "api/daily_reports.php";
    public static String LIVE_CHAT_URL = BASE_URL + "livechat/";

    /**
     * Preference keys; callers pass them into the save and get methods, which take the key as a
     * parameter.
     */
    public static String USERPASS = "userpass";
    public static String USERNAME = "username";
    public static String USERPROFILE = "userprofile";
    public static String REMEMBER_ME = "rememberme";
    public static String MT4LINKED = "mt4linked";
    public static String MT4DETAILS = "mt4details";

    /**
     * Country names for selection lists, kept in one shared static array.
     */
    public static String[] COOUNTRY_LIST = {"Afghanistan", "Albania", "Algeria", "Andorra", "Angola",
            "Antigua and Barbuda", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "Bahamas",
            "Bahrain", "Bangladesh", "Barbados", "Belarus", "Belgium", "Belize", "Benin", "Bhutan", "Bolivia",
            "Bosnia and Herzegovina", "Botswana", "Brazil", "Brunei", "Bulgaria", "Burkina Faso", "Burundi",
            "Cambodia", "Cameroon", "Canada", "Cape Verde", "Central African Republic", "Chad", "Chile", "China",
            "Colombia", "Comoros", "Congo", "Costa Rica", "Croatia", "Cuba", "Cyprus", "Czech Republic",
            "Denmark", "Djibouti", "Dominica", "Dominican Republic", "Ecuador", "Egypt", "El Salvador",
            "Equatorial Guinea", "Eritrea", "Estonia", "Eswatini", "Ethiopia", "Fiji", "Finland", "France",
            "Gabon", "Gambia", "Georgia", "Germany", "Ghana", "Greece", "Grenada", "Guatemala", "Guinea",
            "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong", "Hungary", "Iceland", "India",
            "Indonesia", "Iran", "Iraq", "Ireland", "Israel", "Italy", "Ivory Coast", "Jamaica", "Japan",
            "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kuwait", "Kyrgyzstan", "Laos", "Latvia", "Lebanon",
            "Lesotho", "Liberia", "Libya", "Liechtenstein", "Lithuania", "Luxembourg", "Madagascar", "Malawi",
            "Malaysia", "Maldives", "Mali", "Malta", "Marshall Islands", "Mauritania", "Mauritius", "Mexico",
            "Micronesia", "Moldova", "Monaco", "Mongolia", "Montenegro", "Morocco", "Mozambique", "Myanmar",
            "Namibia", "Nauru", "Nepal", "Netherlands", "New Zealand", "Nicaragua", "Niger", "Nigeria",
            "North Korea", "North Macedonia", "Norway", "Oman", "Pakistan", "Palau", "Palestine", "Panama",
            "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "Qatar", "Romania",
            "Russia", "Rwanda", "Saint Kitts and Nevis", "Saint Lucia", "Saint Vincent and the Grenadines",
            "Samoa", "San Marino", "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia", "Seychelles",
            "Sierra Leone", "Singapore", "Slovakia", "Slovenia", "Solomon Islands", "Somalia", "South Africa",
            "South Korea", "South Sudan", "Spain", "Sri Lanka", "Sudan", "Suriname", "Sweden", "Switzerland",
            "Syria", "Taiwan", "Tajikistan", "Tanzania", "Thailand", "Timor-Leste", "Togo", "Tonga",
            "Trinidad and Tobago", "Tunisia", "Turkey", "Turkmenistan", "Tuvalu", "Uganda", "Ukraine",
            "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "Uzbekistan", "Vanuatu",
            "Vatican City", "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe"};

    /**
     * Holds no state, so a new instance per call, as callers create, reads and writes the same
     * stored values.
     */
    public App() {
    }

    /**
     * Uses the focused view's window token, or the decor view's token when nothing has focus, so
     * the keyboard can still be hidden.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * The name-specific string savers all write under whatever key is passed, so the key, not the
     * method, decides where the value goes.
     */
    public void saveUserPass(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public void saveUserName(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public void saveUserProfile(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public void saveRememberMe(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void saveMT4Linked(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void saveMT4Detailed(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public String getUserPass(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Returns an empty string when nothing is saved, which MainActivity treats as signed out.
     */
    public String getUserName(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public String getUserProfile(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public boolean getRememberMe(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public boolean getMT4Linked(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Defaults to "[]" so a caller that parses it as a JSON array gets an empty list before any
     * lookup has run.
     */
    public String getMT4Detailed(Context context, String key) {
        return prefs(context).getString(key, "[]");
    }
}
