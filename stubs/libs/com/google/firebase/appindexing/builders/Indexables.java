// Stand-in for com.google.firebase.appindexing.builders.Indexables (Firebase App Indexing, not served).
// The code calls one no-argument factory whose real name its build does not show; this is one of
// the library's factories, and it gives the plain Indexable.Builder instead of a typed builder.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class Indexables {
    public static Indexable.Builder digitalDocumentBuilder() {
        return new Indexable.Builder();
    }
}
