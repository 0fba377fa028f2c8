// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a path to one of its
// values. A transaction runs at once, under the database's lock.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public void runTransaction(Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object value;
        synchronized (database.root) {
            MutableData data = new MutableData(database.root.get(path));
            try {
                Transaction.Result result = handler.doTransaction(data);
                committed = result.success;
                if (committed) {
                    database.root.put(path, data.value);
                }
            } catch (RuntimeException e) {
                error = new DatabaseError(e.toString());
            }
            value = database.root.get(path);
        }
        handler.onComplete(error, committed, new DataSnapshot(value));
    }
}
