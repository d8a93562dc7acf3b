// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// Only a type here: the stand-in's initialization always succeeds, so no failure is ever reported.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
