/*
 * Ad schedule for one item: a pre-roll ad request string, a post-roll one, and a mid-roll one
 * repeated at a list of offsets in seconds. The constructors that take mid-roll offsets seed
 * mMidAddDataWeatherPlayed with one false entry per offset, and the ads helper flips entries to
 * true as breaks are requested. reset empties everything, so a finished schedule requests nothing
 * more.
 */
package com.lansarex.ott.instaplaysdk.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Adds {


    private String preRoleAdd;
    private String postRoleAdd;
    private ArrayList<Integer> midRoleAddIntervals;
    private String midRoleAdd;
    /**
     * Keyed by offset in seconds. Duplicate offsets in the list share one entry, so such a break
     * is marked played once.
     */
    public Map<Integer, Boolean> mMidAddDataWeatherPlayed = new HashMap<>();
    public Adds(String preRoleAdd, String postRoleAdd) {
        this.preRoleAdd = preRoleAdd;
        this.postRoleAdd = postRoleAdd;
    }

    public Adds(String preRoleAdd, String postRoleAdd, String midRoleAdd, ArrayList<Integer> midRoleAddIntervals) {

        this.preRoleAdd = preRoleAdd;
        this.postRoleAdd = postRoleAdd;
        this.midRoleAddIntervals = midRoleAddIntervals;
        this.midRoleAdd = midRoleAdd;
        // midRoleAddIntervals must not be null here, because it is iterated directly.
        for (Integer interval : midRoleAddIntervals) {
            mMidAddDataWeatherPlayed.put(interval, false);
        }

    }

    public Adds(String midRoleAdd, ArrayList<Integer> midRoleAddIntervals) { // no pre-roll or post-roll, only mid-roll

        this.midRoleAddIntervals = midRoleAddIntervals;
        this.midRoleAdd = midRoleAdd;
        for (Integer interval : midRoleAddIntervals) {
            mMidAddDataWeatherPlayed.put(interval, false);
        }
    }

    public String getMidRoleAdd() {
        return midRoleAdd;
    }

    public void setMidRoleAdd(String midRoleAdd) {
        this.midRoleAdd = midRoleAdd;
    }

    public String getPreRoleAdd() {
        return preRoleAdd;
    }

    public void setPreRoleAdd(String preRoleAdd) {
        this.preRoleAdd = preRoleAdd;
    }

    public String getPostRoleAdd() {
        return postRoleAdd;
    }

    public void setPostRoleAdd(String postRoleAdd) {
        this.postRoleAdd = postRoleAdd;
    }

    public ArrayList<Integer> getMidRoleAddIntervals() {
        return midRoleAddIntervals;
    }

    public void setMidRoleAddIntervals(ArrayList<Integer> midRoleAddIntervals) {
        this.midRoleAddIntervals = midRoleAddIntervals;
    }

    public void reset( ) {
        this.preRoleAdd = null;
        this.postRoleAdd = null;
        if (this.midRoleAddIntervals != null) {
            // The list is held by reference, so clearing it also empties the list the caller
            // passed in.
            this.midRoleAddIntervals.clear();
        }
        this.midRoleAdd = null;
        this.mMidAddDataWeatherPlayed.clear();


    }


}
