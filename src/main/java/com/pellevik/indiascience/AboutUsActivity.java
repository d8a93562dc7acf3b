/*
 * Shows the "page_title" extra as the heading and picks the body text by comparing that title with
 * the about_us and menu_feedback strings.
 */
package com.pellevik.indiascience;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * A static page titled by the "page_title" extra: the About us text or the Feedback text.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        String pageTitle = getIntent().getStringExtra("page_title");
        ((TextView) findViewById(R.id.page_title)).setText(pageTitle);
        TextView pageText = findViewById(R.id.page_text);
        // The string is compared against the title, so a missing extra matches neither branch; any
        // other title keeps the body text that the layout already holds.
        if (getString(R.string.about_us).equals(pageTitle)) {
            pageText.setText(R.string.about_us_text);
        } else if (getString(R.string.menu_feedback).equals(pageTitle)) {
            pageText.setText(R.string.feedback_text);
        }
    }
}
