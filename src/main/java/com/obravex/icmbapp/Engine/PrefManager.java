package com.obravex.icmbapp.Engine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This will help developers to check if any user is using
 * An application for first-time or Not.
 */

public class PrefManager {
    SharedPreferences pref;
    Context _context;
    SharedPreferences.Editor editor;
    // shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared preferences file name
    private static final String PREF_NAME = "tc-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * The editor is created once here and reused for every later write.
     */
    public PrefManager(Context context){
        this._context=context;
        pref=_context.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        editor=pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime){
        editor.putBoolean(IS_FIRST_TIME_LAUNCH,isFirstTime);
        // commit() writes synchronously, and its success result is ignored.
        editor.commit();
    }

    public boolean isFirstTimeLaunch(){
        // A missing key counts as a first launch until setFirstTimeLaunch(false) has been stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH,true);
    }
}
