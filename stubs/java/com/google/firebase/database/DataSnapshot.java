// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): the value after a
// transaction.
package com.google.firebase.database;

public class DataSnapshot {
    final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }
}
