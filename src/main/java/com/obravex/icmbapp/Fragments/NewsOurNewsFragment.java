/*
 * Shows the news screen by inflating its layout and returning it as the fragment's view, and keeps
 * a new App instance in a field.
 */
package com.obravex.icmbapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.icmbapp.Engine.App;
import com.obravex.icmbapp.R;

public class NewsOurNewsFragment extends Fragment {

    App app;

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_news_our_news, container, false);

        app = new App();

        return v;
    }
}
