/*
 * Clears the three stored user values when remember-me is off, then starts MainActivity after a
 * 1.5 s delay. The screen then finishes itself, so Back from MainActivity does not return here.
 */
package com.obravex.icmbapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

/**
 * The launcher. Forgets the stored user unless "remember me" was ticked at login, shows briefly,
 * then opens MainActivity.
 */
public class LoadingScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_screen);

        App app = new App();
        // Clearing happens before MainActivity starts, so on a launch without remember-me it finds
        // an empty user name, password and profile.
        if (!app.getRememberMe(this, App.REMEMBER_ME)) {
            app.saveUserPass(this, App.USERPASS, "");
            app.saveUserName(this, App.USERNAME, "");
            app.saveUserProfile(this, App.USERPROFILE, "");
        }

        // Handler bound to the main thread's looper, since onCreate runs there; finish() inside
        // the runnable takes this screen off the stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LoadingScreen.this, MainActivity.class));
                finish();
            }
        }, 1500);
    }
}
