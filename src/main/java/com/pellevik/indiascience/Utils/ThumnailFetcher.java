/*
 * Picks a thumbnail URL for a layout style by trying image sizes in a fixed order and returning
 * the first non-empty URL, or null when none qualifies or thumbnails is null.
 */
package com.pellevik.indiascience.Utils;

import android.text.TextUtils;

import com.pellevik.indiascience.restClient.model.Thumbnails;

public class ThumnailFetcher {
    public static String fetchAppropriateThumbnail(Thumbnails thumbnails, String layoutStyle) {
        String url = null;
        if(thumbnails != null){
            // A banner row tries the banner image and then large 16:9. If both are empty it does
            // not return: the style then fails the next test, so it falls into the else chain
            // below (PSmall, LMedium, LLarge).
            if("t_16_9_banner".equalsIgnoreCase(layoutStyle)){
                Thumbnails.BannerImage bannerImage = thumbnails.getBanner_image();
                if(bannerImage != null) {
                    url = bannerImage.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }

                Thumbnails.Large169 large169 = thumbnails.getLarge169();
                if(large169 != null) {
                    url = large169.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }
            }
            // A small row tries medium and then large 16:9, and returns null if both are empty.
            // Any other style, including null, which equalsIgnoreCase never matches, uses the else
            // chain.
            if("t_16_9_small".equalsIgnoreCase(layoutStyle)){
                Thumbnails.Medium169 medium169 = thumbnails.getMedium169();
                if(medium169 != null) {
                    url = medium169.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }

                Thumbnails.Large169 large169 = thumbnails.getLarge169();
                if(large169 != null) {
                    url = large169.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }
            } else {
                Thumbnails.PSmall pSmall = thumbnails.getPSmall();
                if(pSmall != null) {
                    url = pSmall.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }

                Thumbnails.LMedium lMedium = thumbnails.getLMedium();
                if(lMedium != null) {
                    url = lMedium.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }

                Thumbnails.LLarge lLarge = thumbnails.getLLarge();
                if(lLarge != null) {
                    url = lLarge.getUrl();
                    if (!TextUtils.isEmpty(url)) return url;
                }
            }
        }
        return null;
    }
}
