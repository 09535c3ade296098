// Stand-in for the Facebook share SDK's Messenger URL button (a title and the URL it opens).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareMessengerURLActionButton {
    private final String title;
    private final Uri url;

    private ShareMessengerURLActionButton(Builder builder) {
        title = builder.title;
        url = builder.url;
    }

    @Override
    public String toString() {
        return "button{title=" + title + ", url=" + url + "}";
    }

    /**
     * Unlike the SDK's builder, this stub's has no fallback URL, webview height ratio or Messenger
     * extension setting.
     */
    public static class Builder {
        private String title;
        private Uri url;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareMessengerURLActionButton build() {
            return new ShareMessengerURLActionButton(this);
        }
    }
}
