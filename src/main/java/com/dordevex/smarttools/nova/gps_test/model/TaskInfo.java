package com.dordevex.smarttools.nova.gps_test.model;

import com.dordevex.smarttools.nova.gps_test.common.Enums;

/**
 * Pairs a message kind with an untyped payload. Receivers must cast `data` according to
 * `liveDataMsg`.
 */
public class TaskInfo {
    public Enums.LiveDataMsg liveDataMsg;
    public Object data;

    /**
     * Nothing ties data to liveDataMsg here; a mismatch surfaces only as a failed cast at the
     * receiver.
     */
    public TaskInfo(Enums.LiveDataMsg liveDataMsg, Object data) {
        this.liveDataMsg = liveDataMsg;
        this.data = data;
    }
}
