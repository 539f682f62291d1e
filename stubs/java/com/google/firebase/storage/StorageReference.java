// Stand-in for Firebase Storage (not served): a path in the bucket, read from
// <storage.folder>/<path> on a background thread. Without the "storage.folder" property every
// call fails.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageReference {
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "storage-io");
        thread.setDaemon(true);
        return thread;
    });

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** A missing folder lists as empty, as a bucket has only name prefixes. */
    public Task<ListResult> listAll() {
        return runInBackground(() -> {
            File[] files = file().listFiles();
            List<StorageReference> prefixes = new ArrayList<>();
            List<StorageReference> items = new ArrayList<>();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    (f.isDirectory() ? prefixes : items).add(child(f.getName()));
                }
            }
            return new ListResult(prefixes, items);
        });
    }

    /** Fails when the file is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return runInBackground(() -> {
            File file = file();
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException(path + " is larger than " + maxDownloadSizeBytes + " bytes");
            }
            return Files.readAllBytes(file.toPath());
        });
    }

    // The app's listeners run on the main thread, as the Task posts them there.
    private static <T> Task<T> runInBackground(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        IO.execute(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private File file() {
        String folder = System.getProperty("storage.folder");
        if (folder == null) {
            throw new IllegalStateException("storage.folder is not set");
        }
        return new File(folder, path);
    }
}
