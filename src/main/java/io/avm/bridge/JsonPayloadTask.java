/*
 * Runnable that holds a PackageInfoTask and a JSONObject, both fixed at construction. Its run is
 * native, and its static block runs the LORVOLIN0 registration and the Hidden0 setup.
 */
package io.avm.bridge;

import apkvisionorg0.LORVOLIN0;
import apkvisionorg0.hidden.Hidden0;

import org.json.JSONObject;

public final class JsonPayloadTask implements Runnable {
    public final PackageInfoTask task;
    public final JSONObject payload;

    static {
        LORVOLIN0.registerNativesForClass(173, JsonPayloadTask.class);
        Hidden0.special_clinit_173_20(JsonPayloadTask.class);
    }

    public JsonPayloadTask(PackageInfoTask task, JSONObject payload) {
        this.task = task;
        this.payload = payload;
    }

    @Override
    public final native void run();
}
