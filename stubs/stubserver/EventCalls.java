package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in server calls for the event (buried point) area: "SdkEvent" keeps every event received,
 * in order, as its form fields ("event" plus the event's params); a test reads them with {@link #events()}.
 */
public class EventCalls {

    private static final List<Map<String, String>> sEvents = new ArrayList<>();

    static void register(SdkServer s) {
        s.on("SdkEvent", (form, ex) -> {
            String event = form.get("event");
            if (event == null || event.isEmpty()) {
                return SdkServer.fail("缺少 event");
            }
            synchronized (sEvents) {
                sEvents.add(new TreeMap<>(form));
            }
            SdkServer.log("event " + event);
            return SdkServer.ok(null);
        });
    }

    /** A copy of the events received so far. */
    public static List<Map<String, String>> events() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }

    /** The names of the events received so far, in order. */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> e : events()) names.add(e.get("event"));
        return names;
    }
}
