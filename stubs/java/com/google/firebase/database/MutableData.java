// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): the value a transaction
// reads and writes.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
