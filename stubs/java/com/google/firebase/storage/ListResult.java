// Stand-in for Firebase Storage (not served): what StorageReference.listAll finds under a path.
package com.google.firebase.storage;

import java.util.List;

public class ListResult {
    private final List<StorageReference> prefixes;
    private final List<StorageReference> items;

    ListResult(List<StorageReference> prefixes, List<StorageReference> items) {
        this.prefixes = prefixes;
        this.items = items;
    }

    /** The subfolders directly under the path. */
    public List<StorageReference> getPrefixes() {
        return prefixes;
    }

    /** The files directly under the path. */
    public List<StorageReference> getItems() {
        return items;
    }
}
