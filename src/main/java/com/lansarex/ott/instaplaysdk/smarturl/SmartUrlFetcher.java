/*
 * Builds a signed request URL from the smart URL, protocol and auth token, fetches it with OkHttp
 * on a new thread, parses the JSON with Gson and hands the result to a listener on the Android
 * main thread. There are two fetch paths. getSmartUrls parses into SmartUrls and reports to the
 * SmartUrlFetcherListener, while getVideoUrls parses into SmartUrlResponseV2 and reports to the
 * SmartUrlFetcherFinishListener. Each path reads only its own listener field, set through the
 * matching setOnFinishListener overload, and reads it when the result is delivered, so a listener
 * set before the response arrives is notified.
 */
package com.lansarex.ott.instaplaysdk.smarturl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SmartUrlFetcher {
    private final String mSmartUrl;
    private final String mProtocol;
    private final String mAuthToken;
    private SmartUrlFetcherFinishListener mListener;
    private SmartUrlFetcherListener smartUrlFetcherListener;
    private SmartUrlResponseV2 mSmartUrlRes;
    private ArrayList<GetVideoUrl> mVdeoUrls;

    public SmartUrlFetcher(String smartUrl, String protocol, String authToken) {
        mSmartUrl = smartUrl;
        mProtocol = protocol;
        mAuthToken = authToken;
    }

    public void getSmartUrls() {
        // Observable.just evaluates getFinalURL at once on the calling thread, so the signature is
        // computed when this method is called; only the request and parsing inside map run on the
        // new thread.
        Observable<SmartUrls> smartUrlObservable = Observable.just(getFinalURL(mSmartUrl)).map(new Func1<String, SmartUrls>() {
            @Override
            public SmartUrls call(String finalUrl) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(finalUrl).build();

                SmartUrls smartUrls = null;
                try {
                    String jsonResponse = client.newCall(request).execute().body().string();
                    Type smartUrlsType = new TypeToken<SmartUrls>() {
                    }.getType();
                    smartUrls = new Gson().fromJson(jsonResponse, smartUrlsType);
                    Log.d("Success Response", "Response is::::" + jsonResponse);
                } catch (IOException e) {
                    // Exceptions.propagate wraps the checked IOException in an unchecked one so it
                    // can leave call and reach the error action of the subscription below.
                    throw Exceptions.propagate(e);
                }

                return smartUrls;
            }
        });

        // Subscribing starts the work; both results and errors arrive on the main thread, so the
        // listener may touch the UI.
        smartUrlObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SmartUrls>() {
            @Override
            public void call(SmartUrls smartUrls) {
                if (smartUrlFetcherListener != null) {
                    Log.d("!!", "!Smart urls are " + smartUrls.getAdaptiveUrls());
                    smartUrlFetcherListener.onFinished(smartUrls);

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
                Log.d("Inside GetVideoURL", "Response is****" + "Failed");
                if (smartUrlFetcherListener != null) {
                    smartUrlFetcherListener.onError(error);
                }
            }
        });
    }

    public void getVideoUrls() {
        Observable<SmartUrlResponseV2> smartUrlObservable = Observable.just(getFinalURL(mSmartUrl)).map(new Func1<String, SmartUrlResponseV2>() {
            @Override
            public SmartUrlResponseV2 call(String finalUrl) {

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(finalUrl).build();

                try {
                    String jsonResponse = client.newCall(request).execute().body().string();
                    // The parsed response is also stored in mSmartUrlRes, which is written from
                    // the background thread before being emitted.
                    mSmartUrlRes = (new Gson()).fromJson(jsonResponse, SmartUrlResponseV2.class);
                } catch (IOException e) {
                    throw Exceptions.propagate(e);
                }
                return mSmartUrlRes;
            }
        });

        smartUrlObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SmartUrlResponseV2>() {
            @Override
            public void call(SmartUrlResponseV2 smartUrlResponseV2) {
                if (mListener != null) {
                    mListener.onFinished(smartUrlResponseV2);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                error.printStackTrace();
                Log.d("Inside GetVideoURL", "Response is****" + "Failed");
                if (mListener != null) {
                    mListener.onError(error);
                }
            }
        });
    }

    // Appends the query and signs it with an MD5 of the auth token followed by the URL.
    private String getFinalURL(String url) {
        // The us parameter is left empty so the hash covers the URL ending in "us=", and the hash
        // is then appended as its value. For smart URL "x" and protocol "hls", the hashed string
        // is the token followed by "x?service_id=1&protocol=hls&play_url=yes&us=".
        url = url + "?service_id=1&protocol=" + mProtocol + "&play_url=yes&us=";

        String md5Basis = mAuthToken + url;
        String us = md5(md5Basis);

        return url + us;
    }

    private String md5(String md5) {
        if (md5 == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes with no argument encodes using the platform default charset.
            md.update(md5.getBytes());
            byte[] mdbytes = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than a sign-extended value; the padding loop then turns 0x0A's "a" into "0a", so
                // the 16-byte digest yields 32 hex characters.
                String hex = Integer.toHexString(0xFF & mdbyte);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, after its stack trace is printed.
        return null;
    }

    /**
     * Sets the listener that getVideoUrls notifies.
     */
    public void setOnFinishListener(SmartUrlFetcherFinishListener listener) {
        mListener = listener;
    }

    /**
     * This overload sets the listener used by getSmartUrls and leaves the one set through the
     * other overload in place.
     */
    public void setOnFinishListener(SmartUrlFetcherListener smartUrlFetcherListener) {
        this.smartUrlFetcherListener = smartUrlFetcherListener;
    }

    /**
     * Callback for getSmartUrls; both methods are called on the main thread.
     */
    public interface SmartUrlFetcherListener {
        void onFinished(SmartUrls smartUrls);

        void onError(Throwable error);
    }

    /**
     * Callback for getVideoUrls, called on the main thread with the parsed response or the
     * failure.
     */
    public interface SmartUrlFetcherFinishListener {
        void onFinished(SmartUrlResponseV2 smartUrlRes);

        void onError(Throwable error);
    }
}
