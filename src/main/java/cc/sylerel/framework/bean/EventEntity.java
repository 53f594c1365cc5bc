/*
 * Converts one recorded event, a name plus a timestamp, to and from a one-line JSON string.
 */
package cc.sylerel.framework.bean;

import org.json.JSONObject;

/**
 * 本地记录的关键事件 (checkEvent.log 中的一行)
 */
public class EventEntity {
    private String name;
    private long time;

    /**
     * Never returns null. Malformed JSON is printed and yields an entity with name null and time
     * 0. A parsed object without the keys gives "" and 0.
     */
    public static EventEntity getInstance(String json) {
        EventEntity entity = new EventEntity();
        try {
            JSONObject obj = new JSONObject(json);
            entity.name = obj.optString("name");
            entity.time = obj.optLong("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * JSONObject.put with a null name removes that key, so the output then holds only time.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
