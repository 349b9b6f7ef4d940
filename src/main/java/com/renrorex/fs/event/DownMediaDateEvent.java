package com.renrorex.fs.event;

import com.renrorex.fs.contents.bean.MediaData;

/**
 * Download progress or state of one record; eventType is its down state (0 waiting, 1 downloading,
 * 3 done, 4 error).
 */
public class DownMediaDateEvent {
    private final MediaData data;
    private final int eventType;

    public DownMediaDateEvent(MediaData data, int eventType) {
        this.data = data;
        this.eventType = eventType;
    }

    public MediaData getData() {
        return data;
    }

    public int getEventType() {
        return eventType;
    }
}
