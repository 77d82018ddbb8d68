package com.google.android.gms.appindexing;

/**
 * STAND-IN for Google App Indexing's Action (not served by any registry): a user's action on a Thing.
 */
public final class Action {
    public final String type;
    public final Thing object;

    Action(String type, Thing object) {
        this.type = type;
        this.object = object;
    }

    public static final class Builder {
        final String type;
        Thing object;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Action build() {
            return new Action(type, object);
        }
    }
}
