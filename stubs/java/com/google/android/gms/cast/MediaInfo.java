// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: the media sent to the device. The stand-in device plays by content id only;
// stream type, content type and metadata are accepted and not kept.
package com.google.android.gms.cast;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public static class Builder {
        private final String mContentId;

        public Builder(String contentId) {
            mContentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(mContentId);
        }
    }
}
