package com.pellevik.indiascience.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellevik.indiascience.R;

/**
 * The Twitter tab: the feed page named by R.string.twitter_feed_url in a WebView. Its
 * WebViewClient keeps followed links inside the view.
 */
public class TwitterFeedFragment extends Fragment {
    @BindView(R.id.webwiew)
    WebView webview;

    public TwitterFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        ButterKnife.bind(this, view);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getString(R.string.twitter_feed_url));
        return view;
    }
}
