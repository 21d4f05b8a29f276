// Stand-in for the Firebase Storage SDK, which no registry here serves: the bucket's files are read
// from stubs/firebase-storage/, or from the folder named by the system property firebase.storage.dir.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }
}
