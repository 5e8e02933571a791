// Stand-in for Firebase's FirebaseMessaging, written for this app: keeps the topics subscribed for
// each instance id (no Firebase servers are involved, so no message arrives).
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Map<String, Set<String>> topicsById = new HashMap<>();
    private final List<String> queued = new ArrayList<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Queued, as the library does it in the background; done for the instance id current when it is done. */
    public synchronized void subscribeToTopic(String topic) {
        queued.add(topic);
    }

    /** Does the queued subscriptions, then gives the topics of the current instance id. */
    public synchronized Set<String> getTopics() {
        String id = FirebaseInstanceId.getInstance().getId();
        Set<String> topics = topicsById.get(id);
        if (topics == null) {
            topics = new TreeSet<>();
            topicsById.put(id, topics);
        }
        topics.addAll(queued);
        queued.clear();
        return new TreeSet<>(topics);
    }
}
