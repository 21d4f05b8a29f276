// Stand-in for the Firebase Realtime Database SDK: reads its location of the JSON tree (see
// FirebaseDatabase) and posts what it finds to the listeners on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.FileReader;
import java.io.Reader;
import java.util.function.Consumer;

public class Query {
    final String path;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Query(String path) {
        this.path = path;
    }

    /**
     * This stub delivers the value once; Firebase keeps calling onDataChange on every later
     * change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        post(listener, listener::onCancelled, listener::onDataChange);
        return listener;
    }

    /**
     * Only onChildAdded is called, once per child; Firebase also reports later changes, removals
     * and moves.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        post(listener, listener::onCancelled, snapshot -> {
            String previousChildName = null;
            for (DataSnapshot child : snapshot.getChildren()) {
                listener.onChildAdded(child, previousChildName);
                previousChildName = child.getKey();
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mainHandler.removeCallbacksAndMessages(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mainHandler.removeCallbacksAndMessages(listener);
    }

    /** Posts the read under the listener as token, so that removing the listener drops it. */
    private void post(Object listener, Consumer<DatabaseError> onError, Consumer<DataSnapshot> onData) {
        mainHandler.postAtTime(() -> {
            JsonElement node;
            String file = System.getProperty("firebase.database.file", "stubs/firebase-database.json");
            try (Reader reader = new FileReader(file)) {
                node = JsonParser.parseReader(reader);
            } catch (Exception e) {
                onError.accept(new DatabaseError("Can't read " + file + ": " + e));
                return;
            }
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
                }
            }
            onData.accept(new DataSnapshot(new DatabaseReference(path), node));
        }, listener, SystemClock.uptimeMillis());
    }
}
