package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * STAND-IN for Google App Indexing's Thing (not served by any registry): the content a user views.
 */
public final class Thing {
    public final String name;
    public final String description;
    public final Uri url;

    Thing(String name, String description, Uri url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }

    public static final class Builder {
        String name;
        String description;
        Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, description, url);
        }
    }
}
