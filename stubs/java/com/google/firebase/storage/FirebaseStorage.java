// Stand-in for Firebase Storage (not served): a bucket read from the local folder named by the
// system property "storage.folder"; gs://<bucket>/<path> maps to <storage.folder>/<path>.
package com.google.firebase.storage;

public class FirebaseStorage {

    /** The bucket name is not part of the local path, so every bucket maps to the same folder. */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
