/*
 * Turns touchpad clicks from recognised controllers into press and release messages for a Unity
 * object. handle filters each motion event through Buttons, maps it to press, release or neither,
 * and sends a message only when that changes the per-device held state, so repeated downs give one
 * press. All state is static and guarded by the class lock; an instance exists only to hear device
 * changes and removals, which release any held click. reset releases every matching device and
 * bumps the generation stamped into each message, and stop also unregisters the listener and drops
 * the receiver.
 */
package com.belretor.neonabyss2;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public final class PsTouchpadBridge implements InputManager.InputDeviceListener {
    /**
     * Device id to descriptor for each device whose click was last reported as pressed; the
     * descriptor is kept so a release can still be sent once the device is gone.
     */
    private static final SparseArray<String> held = new SparseArray<>();
    /**
     * Unity object name for UnitySendMessage; while null, matching events are still consumed but
     * nothing is sent or tracked.
     */
    private static String receiver;
    /**
     * Bumped by each reset and copied into every payload, so the receiver can tell messages before
     * and after a reset apart.
     */
    private static int generation;
    private final InputManager manager;

    private PsTouchpadBridge(InputManager manager) {
        this.manager = manager;
    }

    public static PsTouchpadBridge start(Activity activity) {
        InputManager manager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        PsTouchpadBridge bridge = new PsTouchpadBridge(manager);
        // A null handler delivers the callbacks on the calling thread's looper.
        manager.registerInputDeviceListener(bridge, null);
        return bridge;
    }

    public static synchronized void setReceiver(String value) {
        receiver = value;
    }

    public static synchronized int getGeneration() {
        return generation;
    }

    /**
     * Returns true for every event it claims, a mouse or touchpad event from a matching device,
     * even when it is not a click or no receiver is set; false leaves the event to normal
     * dispatch.
     */
    public static synchronized boolean handle(MotionEvent event) {
        InputDevice device = event.getDevice();
        if (device == null) {
            return false;
        }
        if (!Buttons.shouldConsume(
                device.getVendorId(), device.getProductId(), device.getSources(), event.getSource())) {
            return false;
        }
        int state = Buttons.state(
                event.getSource(),
                event.getActionMasked(),
                event.getActionButton(),
                event.getButtonState());
        if (state < 0) {
            // Claimed but neither a press nor a release, such as a move.
            return true;
        }
        if (receiver == null) {
            // With no receiver the held map is left alone, so a press seen now is not remembered
            // once a receiver is set.
            return true;
        }

        int id = device.getId();
        boolean pressed = held.get(id) != null;
        // Example: a second press while already held gives pressed true and state 1, so nothing is
        // sent; a release while not held is dropped the same way.
        if (pressed != (state == 1)) {
            String descriptor = device.getDescriptor();
            if (state == 1) {
                held.put(id, descriptor);
            } else {
                held.remove(id);
            }
            send(id, descriptor, state == 1);
        }
        return true;
    }

    public static synchronized void reset(String reason) {
        // Bumped before sending, so the releases below already carry the new generation.
        generation++;
        // A release goes to every connected matching device, held or not, then to each held entry,
        // which covers disconnected devices too; a connected held device therefore gets two
        // releases.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (isPlayStation(device)) {
                send(id, device.getDescriptor(), false);
            }
        }
        for (int index = 0; index < held.size(); index++) {
            send(held.keyAt(index), held.valueAt(index), false);
        }
        held.clear();
    }

    static boolean isPlayStation(InputDevice device) {
        return device != null && Buttons.isPlayStation(
                device.getVendorId(), device.getProductId(), device.getSources());
    }

    static final class Buttons {
        static boolean isPlayStation(int vendor, int product, int sources) {
            boolean sony = vendor == 0x054c;
            boolean compatibleProduct = product == 0x05c4
                    || product == 0x09cc
                    || product == 0x0ce6
                    || product == 0x0df2;
            boolean buttonDevice = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
            return sony && compatibleProduct && buttonDevice;
        }

        /**
         * Only events whose source equals mouse or touchpad are consumed; gamepad and joystick
         * events from the same device pass through.
         */
        static boolean shouldConsume(int vendor, int product, int sources, int eventSource) {
            return isPlayStation(vendor, product, sources)
                    && (eventSource == InputDevice.SOURCE_MOUSE
                    || eventSource == InputDevice.SOURCE_TOUCHPAD);
        }

        // Returns 1 for a touchpad click, 0 for its release, -1 when the event carries neither.
        static int state(int source, int action, int actionButton, int buttons) {
            if (source == InputDevice.SOURCE_MOUSE) {
                // A mouse-source down without the primary button is not a click.
                if (action == MotionEvent.ACTION_DOWN && (buttons & MotionEvent.BUTTON_PRIMARY) != 0) {
                    return 1;
                }
                // Any up or cancel counts as a release, with no button check.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    return 0;
                }
            } else if (source == InputDevice.SOURCE_TOUCHPAD) {
                // A cancel releases regardless of button; otherwise only a primary-button press or
                // release counts.
                if (action == MotionEvent.ACTION_CANCEL) {
                    return 0;
                }
                if (actionButton == MotionEvent.BUTTON_PRIMARY) {
                    if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                        return 1;
                    }
                    if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                        return 0;
                    }
                }
            }
            return -1;
        }
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        // A changed device is treated as removed, releasing its held click, so a pad still pressed
        // must press again to register.
        onInputDeviceRemoved(deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // The class lock, as in the static methods, since held is static.
        synchronized (PsTouchpadBridge.class) {
            String descriptor = held.get(deviceId);
            if (descriptor != null) {
                send(deviceId, descriptor, false);
                held.remove(deviceId);
            }
        }
    }

    public void stop() {
        // reset runs while the receiver is still set, since send returns early once it is null;
        // only then are the listener and receiver dropped.
        reset("destroy");
        manager.unregisterInputDeviceListener(this);
        setReceiver(null);
    }

    private static void send(int id, String descriptor, boolean pressed) {
        if (receiver == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject()
                    .put("id", id)
                    .put("descriptor", descriptor)
                    .put("pressed", pressed)
                    .put("generation", generation);
            // Unity calls OnButton on the receiver object with the JSON text, for example id 5,
            // pressed true, generation 2 plus the descriptor.
            UnityPlayer.UnitySendMessage(receiver, "OnButton", payload.toString());
        } catch (JSONException exception) {
            // The message is dropped after logging; the caller has already updated the held state.
            Log.e("PsTouchpad", "Button payload encoding failed", exception);
        }
    }
}
