// Stand-in for com.google.firebase.appindexing.Indexable and its Builder (Firebase App Indexing, not served).
// Only the members the app calls; nothing is indexed here, so the builder keeps no fields.
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(String url) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Indexable build() {
            return new Indexable() {
            };
        }
    }
}
