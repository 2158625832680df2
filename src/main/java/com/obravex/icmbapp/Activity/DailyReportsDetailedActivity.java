/*
 * Parses the report JSON handed over in the intent and fills the title, description and graph
 * views in onCreate. The only network use is the graph image, which NetworkImageView loads through
 * the shared ImageLoader from CustomVolleyRequestQueue.
 */
package com.obravex.icmbapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obravex.icmbapp.R;
import com.obravex.icmbapp.Segmentation.CustomVolleyRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One daily report: the "itemdetails" extra is the report's JSON text (title, desc, graph).
 */
public class DailyReportsDetailedActivity extends AppCompatActivity {

    TextView report_title, report_desc;
    NetworkImageView report_graph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_reports_detailed);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar_title.setText("Daily Report");

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        report_title = findViewById(R.id.report_title);
        report_desc = findViewById(R.id.report_desc);
        report_graph = findViewById(R.id.report_graph);

        // Fields are set in order, so a missing key stops at that key: views set before it keep
        // the new text, and later ones keep what the layout gave them.
        try {
            JSONObject report = new JSONObject(getIntent().getStringExtra("itemdetails"));
            report_title.setText(report.getString("title"));
            report_desc.setText(report.getString("desc"));
            // The "graph" value is used as an image URL; setImageUrl starts the load and the view
            // updates itself when the image arrives.
            report_graph.setImageUrl(report.getString("graph"),
                    CustomVolleyRequestQueue.getInstance(this).getImageLoader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
