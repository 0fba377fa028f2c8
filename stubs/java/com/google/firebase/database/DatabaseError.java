// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): why a transaction failed.
package com.google.firebase.database;

public class DatabaseError {
    final String message;

    DatabaseError(String message) {
        this.message = message;
    }
}
