// Stand-in for com.google.firebase.appindexing.Action (Firebase App Indexing, not served by any registry).
package com.google.firebase.appindexing;

public interface Action {
}
