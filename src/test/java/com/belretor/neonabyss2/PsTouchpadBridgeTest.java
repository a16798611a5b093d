/*
 * Tests PsTouchpadBridge under Robolectric. Touchpad button events from a registered pad become
 * OnButton messages for the receiver, sent once per change and stamped with a generation. The
 * static Buttons checks decide which devices and events qualify and whether an event is a press or
 * a release. The messages the bridge sent are read back from the log.
 */
package com.belretor.neonabyss2;

import static android.view.InputDevice.SOURCE_GAMEPAD;
import static android.view.InputDevice.SOURCE_JOYSTICK;
import static android.view.InputDevice.SOURCE_MOUSE;
import static android.view.InputDevice.SOURCE_TOUCHPAD;
import static android.view.MotionEvent.ACTION_BUTTON_PRESS;
import static android.view.MotionEvent.ACTION_BUTTON_RELEASE;
import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.MotionEvent.BUTTON_PRIMARY;
import static android.view.MotionEvent.BUTTON_SECONDARY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.belretor.neonabyss2.PsTouchpadBridge.Buttons;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PsTouchpadBridgeTest {
    /**
     * Every event, press or release, carries BUTTON_PRIMARY as both the button state and the
     * action button, so only the action tells a press from a release.
     */
    private static MotionEvent touchpad(int deviceId, int action) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, BUTTON_PRIMARY, 1, 1, deviceId, 0, SOURCE_TOUCHPAD, 0);
        event.setActionButton(BUTTON_PRIMARY);
        // Robolectric's events find no device by id; the shadow carries the connected one.
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    /**
     * Expected message: the receiver, a dot, the method name, then JSON with the pad's id,
     * descriptor, pressed flag and generation.
     */
    private static String button(boolean pressed, int generation) {
        return "Pad.OnButton {\"id\":7,\"descriptor\":\"pad-7\",\"pressed\":" + pressed
                + ",\"generation\":" + generation + "}";
    }

    @Test
    public void touchpadClicksReachTheReceiverAndResetOrStopReleaseThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pad 7 gets vendor 0x054c and both gamepad and touchpad sources, so the bridge takes its
        // touchpad clicks.
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(7).setVendorId(0x054c).setProductId(0x09cc).setDescriptor("pad-7")
                .setSources(SOURCE_GAMEPAD | SOURCE_TOUCHPAD).build());
        PsTouchpadBridge bridge = PsTouchpadBridge.start(activity);
        PsTouchpadBridge.setReceiver("Pad");

        assertTrue(PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_PRESS)));
        // A second press while held, and later a second release while up, are taken but add no
        // message.
        assertTrue(PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_PRESS)));
        assertTrue(PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_RELEASE)));
        assertTrue(PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_RELEASE)));
        // Device 8 was never registered, so its event is not taken.
        assertFalse(PsTouchpadBridge.handle(touchpad(8, ACTION_BUTTON_PRESS)));
        PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_PRESS));
        // A device change releases the held button under generation 0, which lets the next press
        // through as a new message.
        bridge.onInputDeviceChanged(7);
        PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_PRESS));
        // reset raises the generation to 1; the releases that follow carry 1, and the next press
        // is sent again.
        PsTouchpadBridge.reset("test");
        assertEquals(1, PsTouchpadBridge.getGeneration());
        PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_PRESS));
        // The last two messages, both releases, carry generation 2.
        bridge.stop();
        PsTouchpadBridge.handle(touchpad(7, ACTION_BUTTON_RELEASE));

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        assertEquals(List.of(button(true, 0), button(false, 0),
                button(true, 0), button(false, 0),
                button(true, 0), button(false, 1), button(false, 1),
                button(true, 1), button(false, 2), button(false, 2)), sent);
    }

    @Test
    public void onlyAPlayStationPadsPointerEventsAreTaken() {
        // Vendor 0x054c with a gamepad or joystick source qualifies; another vendor, product
        // 0x0268, or a touchpad-only source does not.
        assertTrue(Buttons.isPlayStation(0x054c, 0x05c4, SOURCE_GAMEPAD));
        assertTrue(Buttons.isPlayStation(0x054c, 0x0df2, SOURCE_JOYSTICK));
        assertFalse(Buttons.isPlayStation(0x045e, 0x05c4, SOURCE_GAMEPAD));
        assertFalse(Buttons.isPlayStation(0x054c, 0x0268, SOURCE_GAMEPAD));
        assertFalse(Buttons.isPlayStation(0x054c, 0x05c4, SOURCE_TOUCHPAD));

        // Only the fourth argument, the event's source, varies here: touchpad and mouse events
        // from a qualifying pad are taken, but its gamepad events are not.
        assertTrue(Buttons.shouldConsume(0x054c, 0x0ce6, SOURCE_GAMEPAD, SOURCE_TOUCHPAD));
        assertTrue(Buttons.shouldConsume(0x054c, 0x0ce6, SOURCE_GAMEPAD, SOURCE_MOUSE));
        assertFalse(Buttons.shouldConsume(0x054c, 0x0ce6, SOURCE_GAMEPAD, SOURCE_GAMEPAD));
        assertFalse(Buttons.shouldConsume(0x045e, 0x0ce6, SOURCE_GAMEPAD, SOURCE_TOUCHPAD));
    }

    @Test
    public void clicksAndReleasesAreReadPerSource() {
        // state gives 1 for a primary press, 0 for a release or cancel and -1 otherwise; mouse
        // events are read from the action and the button state, so a secondary-button down or a
        // move gives -1.
        assertEquals(1, Buttons.state(SOURCE_MOUSE, ACTION_DOWN, 0, BUTTON_PRIMARY));
        assertEquals(-1, Buttons.state(SOURCE_MOUSE, ACTION_DOWN, 0, BUTTON_SECONDARY));
        assertEquals(0, Buttons.state(SOURCE_MOUSE, ACTION_UP, 0, 0));
        assertEquals(0, Buttons.state(SOURCE_MOUSE, ACTION_CANCEL, 0, 0));
        assertEquals(-1, Buttons.state(SOURCE_MOUSE, ACTION_MOVE, 0, BUTTON_PRIMARY));

        // Touchpad events are read from the button actions and the action button instead, so a
        // plain ACTION_DOWN gives -1 and a cancel releases whatever button it names.
        assertEquals(1, Buttons.state(SOURCE_TOUCHPAD, ACTION_BUTTON_PRESS, BUTTON_PRIMARY, BUTTON_PRIMARY));
        assertEquals(-1, Buttons.state(SOURCE_TOUCHPAD, ACTION_BUTTON_PRESS, BUTTON_SECONDARY, BUTTON_SECONDARY));
        assertEquals(0, Buttons.state(SOURCE_TOUCHPAD, ACTION_BUTTON_RELEASE, BUTTON_PRIMARY, 0));
        assertEquals(0, Buttons.state(SOURCE_TOUCHPAD, ACTION_CANCEL, BUTTON_SECONDARY, 0));
        assertEquals(-1, Buttons.state(SOURCE_TOUCHPAD, ACTION_DOWN, 0, BUTTON_PRIMARY));

        // A gamepad-sourced button press gives -1.
        assertEquals(-1, Buttons.state(SOURCE_GAMEPAD, ACTION_BUTTON_PRESS, BUTTON_PRIMARY, BUTTON_PRIMARY));
    }
}
