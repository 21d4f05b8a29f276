// Stand-in for the Firebase Realtime Database SDK: a failed read as an exception (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
