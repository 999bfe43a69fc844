/*
 * Holds a telemetry payload: the shared base fields plus a list of items, each with an event name,
 * timestamps and an extras map. Both constructors add exactly one item. Map keys are written with
 * the MessagePack key serializer, because PointReporter packs this model with MessagePack.
 */
package com.dravadex.pro.point;

import androidx.annotation.Keep;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.jackson.dataformat.MessagePackKeySerializer;

@Keep
@JsonSerialize(keyUsing = MessagePackKeySerializer.class)
public class PointModel extends BasePointModel {
    public List<PointItem> items = new ArrayList<>();

    public PointModel(String event) {
        PointItem item = new PointItem(event);
        items.add(item);
    }

    public PointModel(String event, Map<String, Object> ext) {
        PointItem item = new PointItem(event);
        // The extras are copied, so later changes to the caller's map do not reach the item. A
        // null ext throws from the HashMap constructor.
        item.ex = new HashMap<>(ext);
        items.add(item);
    }

    @Override
    public String toString() {
        // ip is not included in this text.
        return "PointModel{" + "items:" + items + ", t0:" + t0 + ", t2:" + t2 + ", uuid:'" + uuid + '\'' + ", uid:'" + uid + '\'' + ", lang:'" + lang + '\'' + ", domain:'" + domain + '\'' + ", url:'" + url + '\'' + ", ua:'" + ua + '\''
            + ", env:'" + env + '\'' + ", client:'" + client + '\'' + ", platform:'" + platform + '\'' + ", os:'" + os + '\'' + ", osV:'" + osV + '\'' + ", browser:'" + browser + '\'' + ", browserV:'" + browserV + '\''  + '}';
    }

    @Keep
    public class PointItem {
        public long t1 = 0;
        private long t3 = 0;
        public String event = "-";
        public Map<String, Object> ex = new HashMap<>();

        public PointItem(String event) {
            // t1 and t3 both record the item's creation time, which is earlier than the send-time
            // t2 set by PointReporter.
            t3 = t1 = System.currentTimeMillis();
            this.event = event;
            // The map starts empty, and the two-argument PointModel constructor then replaces it
            // with the copied extras.
            ex = new HashMap<>();
        }

        @Override
        public String toString() {
            return "PointItem{" + "t1:" + t1 + ", t3:" + t3 + ", event:'" + event + '\'' + ", ex:" + ex + '}';
        }
    }
}
