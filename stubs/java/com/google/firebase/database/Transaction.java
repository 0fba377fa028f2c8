// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a transaction's handler and
// its outcome.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }

    public static class Result {
        final boolean success;

        Result(boolean success) {
            this.success = success;
        }
    }

    public static Result success(MutableData mutableData) {
        return new Result(true);
    }
}
