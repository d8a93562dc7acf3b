// Stand-in for Google IMA (Interactive Media Ads SDK, com.google.ads.interactivemedia.v3), which no registry serves:
// the view group an ad is shown in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public interface AdDisplayContainer {
    void setAdContainer(ViewGroup container);
}
