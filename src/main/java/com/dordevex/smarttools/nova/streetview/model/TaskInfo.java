/*
 * Pairs a message kind with an untyped payload; the scheduler queues these items and switches on
 * the kind to decide how to handle each one.
 */
package com.dordevex.smarttools.nova.streetview.model;

import com.dordevex.smarttools.nova.streetview.common.Enums;

public class TaskInfo {
    public Enums.LiveDataMsg liveDataMsg;
    public Object data;

    public TaskInfo(Enums.LiveDataMsg liveDataMsg, Object data) {
        this.liveDataMsg = liveDataMsg;
        this.data = data;
    }
}
