/*
 * Picks the microphone route for a speech-capture AudioRecord: a wired, USB or line input first,
 * then a Bluetooth headset microphone, otherwise the phone microphone. startAndResolveAudioSource
 * saves the system audio state, switches to communication mode and either sets a communication
 * device (API 31+) or starts Bluetooth SCO (older releases), then returns the AudioSource constant
 * to build the record with. attachAudioRecord pins that record to the chosen input, and stop
 * undoes every system change this instance made. A device callback running on a private handler
 * thread re-evaluates the route on hotplug. All mutable state is guarded by the instance monitor
 * except routeDescription, which is volatile.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;

final class BluetoothAudioInputRouter {

    /**
     * Time the calling thread sleeps after a communication device or SCO is switched on, before
     * the route is checked; only when waitForSettle is true. The sleep happens while the monitor
     * is held, so other synchronized calls and device callbacks wait up to 2000 ms.
     */
    private static final long ROUTE_SETTLE_MS = 2000L;

    /**
     * If no external input was seen for at least this long before one reappears, the change counts
     * as a physical reconnect and bluetoothRouteAttempted is cleared, allowing one more attempt.
     * Example: lost at 10000 ms and back at 12500 ms gives 2500 >= 2000, so a retry is allowed;
     * back at 11500 ms gives 1500, so there is no reset, but the loss timestamp is still cleared.
     */
    private static final long PHYSICAL_RECONNECT_MIN_ABSENCE_MS = 2000L;

    private static final String TRACE_TAG = "LocalKwsTrace";

    /**
     * Application context taken in the constructor; used only to look up the audio service and
     * check BLUETOOTH_CONNECT.
     */
    private final Context appContext;

    /**
     * Fetched lazily by ensureAudioManagerLocked and set back to null by stop, which is one reason
     * device callbacks return early after stop.
     */
    @Nullable
    private AudioManager audioManager;

    /**
     * Record whose preferred device follows every route change; while it is null,
     * applyPreferredDeviceLocked does nothing and only system-level routing changes.
     */
    @Nullable
    private AudioRecord attachedAudioRecord;

    /**
     * Set only when setCommunicationDevice succeeds, and cleared when a wired or USB input wins or
     * the route is restored; when it holds a Bluetooth mic, route health is judged from the system
     * communication device.
     */
    @Nullable
    private AudioDeviceInfo selectedCommunicationDevice;

    /**
     * Input last pinned on the record; the external-input branch stores wired, USB or line
     * microphones here as well as Bluetooth ones.
     */
    @Nullable
    private AudioDeviceInfo preferredBluetoothInputDevice;

    /**
     * Thread and handler are created on first callback registration; device callbacks run here and
     * must take the monitor before touching state.
     */
    @Nullable
    private HandlerThread routeThread;

    @Nullable
    private Handler routeHandler;

    /**
     * Non-null means a callback is registered; this prevents double registration across repeated
     * starts.
     */
    @Nullable
    private AudioDeviceCallback audioDeviceCallback;

    /**
     * True while an external input route is in effect (a wired/USB pin, a communication device or
     * SCO); device events then check the route's health instead of starting a new route.
     */
    private boolean routingActive;

    /**
     * True only after setCommunicationDevice returned true; tells restore to call
     * clearCommunicationDevice.
     */
    private boolean usedCommunicationDevice;

    /**
     * Tells restore to stop SCO and write back the saved SCO flag.
     */
    private boolean startedBluetoothSco;

    /**
     * Limits communication-device or SCO routing to one attempt per session unless a reconnect
     * after a long absence clears it; it is set before the mode change, so a failed attempt also
     * counts.
     */
    private boolean bluetoothRouteAttempted;

    /**
     * -1 means no loss is recorded; otherwise it holds the elapsedRealtime of the first moment
     * external inputs were found missing, and later losses do not move it.
     */
    private long bluetoothUnavailableSinceElapsedMs = -1L;

    /**
     * True while the previous* fields hold the state saved before this router changed the mode;
     * restore clears it, so each route attempt after a restore saves afresh.
     */
    private boolean previousAudioStateCaptured;

    /**
     * The saved mode appears only in the restore log line; restore itself sets MODE_NORMAL.
     */
    private int previousMode = AudioManager.MODE_NORMAL;

    /**
     * Written back only below API 31, matching the only place speakerphone is turned off.
     */
    private boolean previousSpeakerphoneOn;

    /**
     * Written back only when this router started SCO.
     */
    private boolean previousBluetoothScoOn;

    /**
     * Set by stop and never cleared, so an instance cannot be reused: a later start returns
     * VOICE_RECOGNITION without routing, and device callbacks are ignored.
     */
    private boolean stopped;

    /**
     * Diagnostic text such as "communication_device:type=...,name=...,outputs=[...]" or
     * "phone_mic_route_lost outputs=[...]"; it is volatile so getRouteDescription can read it
     * without the lock.
     */
    @NonNull
    private volatile String routeDescription = "phone_mic";

    public BluetoothAudioInputRouter(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * May block for ROUTE_SETTLE_MS while holding the monitor. The callback is registered before
     * routing, so device events during the settle wait queue on the route thread until the monitor
     * is released. Returns VOICE_RECOGNITION when stopped or when no AudioManager is available.
     */
    public synchronized int startAndResolveAudioSource() {
        if (stopped) {
            Log.i(TRACE_TAG, "stage=audio_route action=skip reason=stopped_before_start");
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        }
        AudioManager manager = ensureAudioManagerLocked();
        if (manager == null) {
            Log.i(TRACE_TAG, "stage=audio_route action=skip reason=no_audio_manager");
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        }
        registerAudioDeviceCallbackLocked(manager);
        // active is true for a wired/USB pin, a confirmed communication device or a legacy SCO
        // start. The source choice is left to AudioInputSelectionPolicy, given this flag and
        // whether the stored input is a Bluetooth mic; a USB pin, for example, passes (true,
        // false).
        boolean active = applyBluetoothRouteIfAvailableLocked("initial", true);
        return AudioInputSelectionPolicy.useCommunicationSource(
                active,
                isBluetoothMicDevice(preferredBluetoothInputDevice)
        )
                ? MediaRecorder.AudioSource.VOICE_COMMUNICATION
                : MediaRecorder.AudioSource.VOICE_RECOGNITION;
    }

    /**
     * Stores the record and pins it to the current route's input; a null device clears any
     * preference, which leaves the record on the system default.
     */
    public synchronized void attachAudioRecord(@NonNull AudioRecord audioRecord) {
        attachedAudioRecord = audioRecord;
        AudioDeviceInfo preferredDevice = preferredBluetoothInputDevice;
        // Falls back to a fresh lookup when routing is marked active but no input device has been
        // stored.
        if (preferredDevice == null && routingActive) {
            preferredDevice = audioManager == null
                    ? null
                    : findPreferredInputDevice(
                    audioManager,
                    selectedCommunicationDevice,
                    hasBluetoothConnectPermission()
            );
        }
        applyPreferredDeviceLocked(audioRecord, preferredDevice, "attach_audio_record");
    }

    /**
     * The order matters: the callback is unregistered first so no event can re-route, the record's
     * preference is cleared before the record is dropped, and the system route is restored only if
     * this router changed it. Both branches then reset state and quit the route thread.
     */
    public synchronized void stop() {
        stopped = true;
        AudioManager manager = audioManager;
        unregisterAudioDeviceCallbackLocked(manager);
        applyPreferredDeviceLocked(attachedAudioRecord, null, "stop");
        attachedAudioRecord = null;
        preferredBluetoothInputDevice = null;
        // Restore runs only when this router saved state, set a communication device or started
        // SCO; an input-only pin leaves the system mode untouched.
        if (manager != null && (previousAudioStateCaptured || usedCommunicationDevice || startedBluetoothSco)) {
            restoreSystemAudioRouteLocked(manager, "stop");
            // Logged before resetStateLocked puts the description back to "phone_mic".
            Log.i(TRACE_TAG, "stage=audio_route action=stop route=" + routeDescription);
            resetStateLocked();
            stopRouteThreadLocked();
            return;
        }
        resetStateLocked();
        stopRouteThreadLocked();
    }

    @NonNull
    public String getRouteDescription() {
        return routeDescription;
    }

    /**
     * Idempotent. If registration throws, the field stays null, so a later start tries again;
     * callbacks are delivered on the route handler thread, not on the caller's thread.
     */
    private void registerAudioDeviceCallbackLocked(@NonNull AudioManager manager) {
        if (audioDeviceCallback != null) {
            return;
        }
        AudioDeviceCallback callback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                handleAudioDevicesChanged("devices_added", addedDevices);
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                handleAudioDevicesChanged("devices_removed", removedDevices);
            }
        };
        try {
            manager.registerAudioDeviceCallback(callback, ensureRouteHandlerLocked());
            audioDeviceCallback = callback;
            Log.i(TRACE_TAG, "stage=audio_route action=device_callback_registered");
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=device_callback_register_failed", throwable);
        }
    }

    /**
     * The field is cleared before the call, so the instance counts as unregistered even when the
     * manager is null or unregistering throws.
     */
    private void unregisterAudioDeviceCallbackLocked(@Nullable AudioManager manager) {
        AudioDeviceCallback callback = audioDeviceCallback;
        audioDeviceCallback = null;
        if (manager == null || callback == null) {
            return;
        }
        try {
            manager.unregisterAudioDeviceCallback(callback);
            Log.i(TRACE_TAG, "stage=audio_route action=device_callback_unregistered");
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=device_callback_unregister_failed", throwable);
        }
    }

    /**
     * Runs on the route thread and takes the monitor, so it is serialized with start, attach and
     * stop. The route is recomputed from the current device lists, and the event's own devices
     * only decide hotplug deferral and removal matching. Checks run in order: no external input
     * means fall back; a wired/USB input means re-apply; then reconnect detection, a health check
     * when routing is active, deferral while recording, the single-attempt rule, and finally a new
     * attempt.
     */
    private void handleAudioDevicesChanged(
            @NonNull String event,
            @Nullable AudioDeviceInfo[] devices
    ) {
        synchronized (this) {
            // stop sets both stopped and audioManager to null, so events delivered after stop
            // change nothing.
            if (stopped || audioManager == null) {
                return;
            }
            AudioManager manager = audioManager;
            boolean includeBluetooth = hasBluetoothConnectPermission();
            boolean eventExternalInput = containsPreferredInputDevice(
                    devices,
                    includeBluetooth
            );
            AudioDeviceInfo routeCommunicationDevice =
                    findPreferredCommunicationDevice(manager, includeBluetooth);
            AudioDeviceInfo routeDevice =
                    findPreferredInputDevice(manager, routeCommunicationDevice, includeBluetooth);
            AudioDeviceInfo separateMediaOutput =
                    findSeparateBluetoothMediaOutput(manager, routeCommunicationDevice);
            String outputDevices = describeOutputDevices(manager);
            // True when any Bluetooth communication device (if permitted) or any wired, USB or
            // Bluetooth input is present.
            boolean currentExternalInput = routeCommunicationDevice != null || routeDevice != null;
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=" + event
                            + " eventExternalInput=" + eventExternalInput
                            + " currentExternalInput=" + currentExternalInput
                            + " separateMediaOutput=" + describeDevice(separateMediaOutput)
                            + " outputs=" + outputDevices
                            + " devices=" + describeDevices(devices)
            );
            // All external inputs are gone: record the loss time and unpin the record.
            // routeDescription changes only when a route or saved state had to be undone.
            if (!currentExternalInput) {
                markBluetoothUnavailableLocked();
                preferredBluetoothInputDevice = null;
                applyPreferredDeviceLocked(attachedAudioRecord, null, event + "_bluetooth_lost");
                if (routingActive || previousAudioStateCaptured) {
                    restoreSystemAudioRouteLocked(manager, event + "_bluetooth_lost");
                    routeDescription = "phone_mic_external_input_lost outputs=" + outputDevices;
                }
                return;
            }
            // A wired or USB input takes priority and bypasses the attempt limit; the non-waiting
            // apply call restores any Bluetooth route and then pins this input.
            if (isExternalMicrophoneDevice(routeDevice)) {
                applyBluetoothRouteIfAvailableLocked(event, false);
                return;
            }
            // Reconnect detection runs only when a loss was recorded; the timestamp is cleared
            // either way, so a short blip does not add up with a later one.
            long now = SystemClock.elapsedRealtime();
            long unavailableAt = bluetoothUnavailableSinceElapsedMs;
            if (unavailableAt >= 0) {
                long absenceMs = now - unavailableAt;
                if (absenceMs >= PHYSICAL_RECONNECT_MIN_ABSENCE_MS) {
                    bluetoothRouteAttempted = false;
                    Log.i(
                            TRACE_TAG,
                            "stage=audio_route action=physical_reconnect absenceMs=" + absenceMs
                    );
                }
                bluetoothUnavailableSinceElapsedMs = -1L;
            }
            // With a route active, the checks in order are: the selected device was removed, the
            // route is no longer routed, or otherwise the record is re-pinned to the input found
            // now, which may differ from the previous pin.
            if (routingActive) {
                // Only removal events are matched, against both the communication device and the
                // pinned input by physical identity.
                if ("devices_removed".equals(event)
                        && containsSelectedInputDevice(devices, includeBluetooth)) {
                    preferredBluetoothInputDevice = null;
                    applyPreferredDeviceLocked(attachedAudioRecord, null, event + "_sco_lost");
                    restoreSystemAudioRouteLocked(manager, event + "_sco_lost");
                    routeDescription = "phone_mic_route_lost outputs=" + outputDevices;
                    Log.i(
                            TRACE_TAG,
                            "stage=audio_route action=fallback trigger=" + event
                                    + " reason=selected_input_removed"
                    );
                    return;
                }
                if (!isExternalInputRouteActive(manager, includeBluetooth)) {
                    preferredBluetoothInputDevice = null;
                    applyPreferredDeviceLocked(attachedAudioRecord, null, event + "_route_lost");
                    restoreSystemAudioRouteLocked(manager, event + "_route_lost");
                    routeDescription = "phone_mic_route_lost outputs=" + outputDevices;
                    Log.i(
                            TRACE_TAG,
                            "stage=audio_route action=fallback trigger=" + event
                                    + " reason=external_input_route_lost"
                    );
                    return;
                }
                preferredBluetoothInputDevice = routeDevice;
                applyPreferredDeviceLocked(attachedAudioRecord, routeDevice, event + "_route_stable");
                Log.i(
                        TRACE_TAG,
                        "stage=audio_route action=stable trigger=" + event
                                + " route=" + routeDescription
                );
                return;
            }
            // A new external input that appears while a record is attached and no route is active
            // is not switched to mid-recording; it is only logged.
            if ("devices_added".equals(event)
                    && eventExternalInput
                    && attachedAudioRecord != null) {
                Log.w(
                        TRACE_TAG,
                        "stage=audio_route action=hotplug_deferred"
                                + " reason=active_audio_record"
                                + " devices=" + describeDevices(devices)
                );
                return;
            }
            // After one attempt without an active route, further events do nothing until a
            // long-absence reconnect clears the flag.
            if (bluetoothRouteAttempted) {
                Log.i(
                        TRACE_TAG,
                        "stage=audio_route action=skip reason=already_attempted trigger=" + event
                );
                return;
            }
            // waitForSettle is true here, so the route thread sleeps while holding the monitor.
            applyBluetoothRouteIfAvailableLocked(event, true);
        }
    }

    /**
     * True if any device in the event is a Bluetooth mic (when permitted) or a wired, USB or line
     * input; a null array gives false.
     */
    private boolean containsPreferredInputDevice(
            @Nullable AudioDeviceInfo[] devices,
            boolean includeBluetooth
    ) {
        if (devices == null) {
            return false;
        }
        for (AudioDeviceInfo device : devices) {
            if (isPreferredInputDevice(device, includeBluetooth)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with isSamePhysicalAudioDevice (address, then name, then id) rather than object
     * identity; a null array or no match gives false.
     */
    private boolean containsSelectedInputDevice(
            @Nullable AudioDeviceInfo[] devices,
            boolean includeBluetooth
    ) {
        if (devices == null) {
            return false;
        }
        for (AudioDeviceInfo device : devices) {
            if (!isPreferredInputDevice(device, includeBluetooth)) {
                continue;
            }
            if (isSamePhysicalAudioDevice(device, selectedCommunicationDevice)
                    || isSamePhysicalAudioDevice(device, preferredBluetoothInputDevice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Core routing step; returns true when an input route is in effect. A wired/USB input is
     * pinned without changing the system mode. Otherwise the mode switches to communication, and
     * on API 31+ a Bluetooth communication device is set and then confirmed, while older releases
     * start SCO. Each failure restores the system state and describes the fallback route.
     */
    private boolean applyBluetoothRouteIfAvailableLocked(
            @NonNull String trigger,
            boolean waitForSettle
    ) {
        AudioManager manager = ensureAudioManagerLocked();
        if (manager == null) {
            Log.i(TRACE_TAG, "stage=audio_route action=skip reason=no_audio_manager");
            return false;
        }
        // Without BLUETOOTH_CONNECT on API 31+, every lookup below skips Bluetooth devices, so
        // only wired, USB or line inputs can be chosen.
        boolean includeBluetooth = hasBluetoothConnectPermission();
        if (!includeBluetooth) {
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=continue reason=missing_bluetooth_connect"
                            + " trigger=" + trigger
                            + " scope=external_non_bluetooth_inputs_only"
            );
        }
        AudioDeviceInfo communicationDevice =
                findPreferredCommunicationDevice(manager, includeBluetooth);
        AudioDeviceInfo preferredInputDevice =
                findPreferredInputDevice(manager, communicationDevice, includeBluetooth);
        AudioInputDiagnostics.log(
                "event=input_selection reason=" + trigger
                        + " communication=" + AudioInputDiagnostics.device(communicationDevice)
                        + " selected=" + AudioInputDiagnostics.device(preferredInputDevice)
        );
        AudioDeviceInfo separateMediaOutput =
                findSeparateBluetoothMediaOutput(manager, communicationDevice);
        String outputDevices = describeOutputDevices(manager);
        if (separateMediaOutput != null) {
            // A Bluetooth media output separate from the communication device is only logged;
            // routing considers microphone input devices.
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=separate_media_output_detected"
                            + " trigger=" + trigger
                            + " output=" + describeDevice(separateMediaOutput)
                            + " communication=" + describeDevice(communicationDevice)
                            + " input=" + describeDevice(preferredInputDevice)
                            + " outputs=" + outputDevices
            );
        }
        // No candidate at all: record the loss and unpin. System state is restored only if a route
        // or saved state exists; otherwise this just reports the phone mic.
        if (communicationDevice == null && preferredInputDevice == null) {
            markBluetoothUnavailableLocked();
            preferredBluetoothInputDevice = null;
            applyPreferredDeviceLocked(attachedAudioRecord, null, trigger + "_bluetooth_lost");
            if (routingActive || previousAudioStateCaptured) {
                restoreSystemAudioRouteLocked(manager, trigger + "_bluetooth_lost");
                routeDescription = "phone_mic_bluetooth_lost outputs=" + outputDevices;
                Log.i(
                        TRACE_TAG,
                        "stage=audio_route action=lost trigger=" + trigger
                                + " systemRouteRestored=true"
                );
            } else {
                routeDescription = "phone_mic outputs=" + outputDevices;
                Log.i(
                        TRACE_TAG,
                        "stage=audio_route action=skip reason=no_external_input trigger=" + trigger
                );
            }
            return false;
        }
        // A candidate exists, so any pending loss time is dropped without reconnect handling.
        bluetoothUnavailableSinceElapsedMs = -1L;
        if (isExternalMicrophoneDevice(preferredInputDevice)) {
            // External microphones take priority over Bluetooth voice input.
            if (previousAudioStateCaptured || usedCommunicationDevice || startedBluetoothSco) {
                restoreSystemAudioRouteLocked(manager, trigger + "_prefer_external_input");
            }
            routingActive = true;
            selectedCommunicationDevice = null;
            preferredBluetoothInputDevice = preferredInputDevice;
            applyPreferredDeviceLocked(
                    attachedAudioRecord,
                    preferredInputDevice,
                    trigger + "_external_input"
            );
            routeDescription = "external_input:"
                    + describeDevice(preferredInputDevice)
                    + ",outputs="
                    + outputDevices;
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=start trigger=" + trigger
                            + " route=" + routeDescription
            );
            AudioInputDiagnostics.log(
                    "event=external_input_active source=VOICE_RECOGNITION"
                            + " selected=" + AudioInputDiagnostics.device(preferredInputDevice)
            );
            return true;
        }
        // Once an attempt has been made and nothing is active, repeated calls skip; with a route
        // active, a call re-routes instead.
        if (bluetoothRouteAttempted && !routingActive) {
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=skip reason=already_attempted trigger=" + trigger
            );
            return false;
        }
        // Marked before the mode change so that a failed attempt also uses up the single try.
        bluetoothRouteAttempted = true;
        // Saves the state before setMode. This is a no-op when state is already saved, so the
        // first saved values survive repeated attempts.
        capturePreviousAudioStateLocked(manager);

        try {
            // A mode failure is logged but routing goes on. Speakerphone is turned off only below
            // API 31, where SCO routing is used.
            manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                manager.setSpeakerphoneOn(false);
            }
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=prepare_mode_failed", throwable);
        }

        // API 31+ path: routing goes only through a communication device, never through SCO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A Bluetooth input may be listed without a matching communication device; the restore
            // undoes the mode change just made.
            if (communicationDevice == null) {
                Log.i(
                        TRACE_TAG,
                        "stage=audio_route action=skip reason=no_communication_device"
                                + " trigger=" + trigger
                );
                restoreSystemAudioRouteLocked(manager, trigger + "_no_communication_device");
                routeDescription = "phone_mic_route_unavailable outputs=" + outputDevices;
                return false;
            }
            try {
                // A false return means the system refused the device; usedCommunicationDevice
                // mirrors it, so restore clears only a device that was actually set.
                boolean routed = manager.setCommunicationDevice(communicationDevice);
                usedCommunicationDevice = routed;
                if (routed) {
                    routingActive = true;
                    selectedCommunicationDevice = communicationDevice;
                    routeDescription = "communication_device:"
                            + describeDevice(communicationDevice)
                            + ",outputs="
                            + outputDevices;
                    if (waitForSettle) {
                        sleepForRouteSettle();
                    }
                    AudioDeviceInfo confirmedInputDevice =
                            findPreferredInputDevice(manager, communicationDevice, includeBluetooth);
                    // Confirmation requires that the system communication device is still the
                    // selected Bluetooth device and that an input lookup succeeds; that lookup
                    // prefers the input matching the communication device's identity.
                    if (isExternalInputRouteActive(manager, includeBluetooth)
                            && confirmedInputDevice != null) {
                        // Accept only a stabilized input route.
                        preferredBluetoothInputDevice = confirmedInputDevice;
                        applyPreferredDeviceLocked(
                                attachedAudioRecord,
                                confirmedInputDevice,
                                trigger + "_communication_device"
                        );
                        Log.i(
                                TRACE_TAG,
                                "stage=audio_route action=start trigger=" + trigger
                                        + " route=" + routeDescription
                        );
                        return true;
                    }
                    Log.i(
                            TRACE_TAG,
                            "stage=audio_route action=fallback trigger=" + trigger
                                    + " reason=communication_route_not_stable"
                    );
                    // Restore clears the communication device and resets the mode, so an unstable
                    // route leaves nothing behind.
                    restoreSystemAudioRouteLocked(manager, trigger + "_route_not_stable");
                    routeDescription = "phone_mic_route_unstable outputs=" + outputDevices;
                    return false;
                }
                Log.i(
                        TRACE_TAG,
                        "stage=audio_route action=communication_device_rejected device="
                                + describeDevice(communicationDevice)
                );
            } catch (Throwable throwable) {
                Log.w(
                        TRACE_TAG,
                        "stage=audio_route action=set_communication_device_failed",
                        throwable
                );
            }
            // Shared fallback for a rejected device and for an exception thrown while setting it.
            restoreSystemAudioRouteLocked(manager, trigger + "_communication_device_failed");
            routeDescription = "phone_mic_route_failed outputs=" + outputDevices;
            return false;
        }

        // Legacy path below API 31: SCO is started only if a Bluetooth input is listed.
        if (preferredInputDevice == null) {
            restoreSystemAudioRouteLocked(manager, trigger + "_no_legacy_input");
            routeDescription = "phone_mic_route_unavailable outputs=" + outputDevices;
            return false;
        }

        // startedBluetoothSco is set right after startBluetoothSco, so a later failure in
        // setBluetoothScoOn still lets restore stop SCO. Unlike the API 31+ path, the route counts
        // as active without a confirmation check, and the settle wait comes after pinning.
        try {
            manager.startBluetoothSco();
            startedBluetoothSco = true;
            manager.setBluetoothScoOn(true);
            routingActive = true;
            routeDescription = "legacy_sco:"
                    + describeDevice(preferredInputDevice)
                    + ",outputs="
                    + outputDevices;
            preferredBluetoothInputDevice = preferredInputDevice;
            applyPreferredDeviceLocked(
                    attachedAudioRecord,
                    preferredInputDevice,
                    trigger + "_legacy_sco"
            );
            if (waitForSettle) {
                sleepForRouteSettle();
            }
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=start trigger=" + trigger
                            + " route=" + routeDescription
            );
            return true;
        } catch (Throwable throwable) {
            Log.w(
                    TRACE_TAG,
                    "stage=audio_route action=start_sco_failed device="
                            + describeDevice(preferredInputDevice),
                    throwable
            );
            restoreSystemAudioRouteLocked(manager, trigger + "_start_failed");
            routeDescription = "phone_mic outputs=" + outputDevices;
            return false;
        }
    }

    /**
     * Each getter is guarded on its own; a failure falls back to MODE_NORMAL or false for that
     * value only.
     */
    private void capturePreviousAudioStateLocked(@NonNull AudioManager manager) {
        if (previousAudioStateCaptured) {
            return;
        }
        try {
            previousMode = manager.getMode();
        } catch (Throwable ignored) {
            previousMode = AudioManager.MODE_NORMAL;
        }
        try {
            previousSpeakerphoneOn = manager.isSpeakerphoneOn();
        } catch (Throwable ignored) {
            previousSpeakerphoneOn = false;
        }
        try {
            previousBluetoothScoOn = manager.isBluetoothScoOn();
        } catch (Throwable ignored) {
            previousBluetoothScoOn = false;
        }
        previousAudioStateCaptured = true;
    }

    /**
     * With nothing changed (an input-only pin), only the routing flags are cleared and the mode is
     * left alone. Otherwise the steps run in order (clear the communication device, stop SCO,
     * restore the SCO flag, restore speakerphone below API 31, set MODE_NORMAL), each in its own
     * try so one failure does not skip the rest. The pinned input and the record's preference are
     * left to callers.
     */
    private void restoreSystemAudioRouteLocked(@NonNull AudioManager manager, @NonNull String trigger) {
        if (!previousAudioStateCaptured && !usedCommunicationDevice && !startedBluetoothSco) {
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=system_route_restore_skipped trigger="
                            + trigger
                            + " reason=input_only_route"
            );
            routingActive = false;
            selectedCommunicationDevice = null;
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && usedCommunicationDevice) {
                manager.clearCommunicationDevice();
            }
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=clear_communication_device_failed", throwable);
        }
        if (startedBluetoothSco) {
            try {
                manager.stopBluetoothSco();
            } catch (Throwable throwable) {
                Log.w(TRACE_TAG, "stage=audio_route action=stop_sco_failed", throwable);
            }
        }
        // A separate check from stopping SCO, so a failed stop still lets the flag be written
        // back.
        if (startedBluetoothSco) {
            try {
                manager.setBluetoothScoOn(previousBluetoothScoOn);
            } catch (Throwable throwable) {
                Log.w(TRACE_TAG, "stage=audio_route action=restore_sco_flag_failed", throwable);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                manager.setSpeakerphoneOn(previousSpeakerphoneOn);
            } catch (Throwable throwable) {
                Log.w(TRACE_TAG, "stage=audio_route action=restore_speaker_failed", throwable);
            }
        }
        try {
            manager.setMode(AudioManager.MODE_NORMAL);
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=restore_mode_failed", throwable);
        }
        Log.i(
                TRACE_TAG,
                "stage=audio_route action=system_route_restored trigger=" + trigger
                        + " previousMode=" + previousMode
                        + " previousSco=" + previousBluetoothScoOn
        );
        // Clearing these flags makes a repeated restore fall into the input-only branch and do
        // nothing more to the system.
        routingActive = false;
        usedCommunicationDevice = false;
        startedBluetoothSco = false;
        selectedCommunicationDevice = null;
        previousAudioStateCaptured = false;
    }

    /**
     * An interrupt ends the wait early and sets the interrupt flag again so the caller can still
     * see it.
     */
    private void sleepForRouteSettle() {
        try {
            Thread.sleep(ROUTE_SETTLE_MS);
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * For a Bluetooth communication device, the system communication route decides. Otherwise the
     * route counts as active if the record is routed to the pinned device, or if a fresh lookup
     * still returns it. Example: USB pinned, record routed to the built-in mic, USB still listed,
     * so the result is true via the lookup.
     */
    private boolean isExternalInputRouteActive(
            @NonNull AudioManager manager,
            boolean includeBluetooth
    ) {
        if (selectedCommunicationDevice != null
                && isBluetoothMicDevice(selectedCommunicationDevice)) {
            return isBluetoothCommunicationRouteActive(manager);
        }
        AudioDeviceInfo selectedDevice = preferredBluetoothInputDevice;
        if (attachedAudioRecord != null) {
            try {
                AudioDeviceInfo routedDevice = attachedAudioRecord.getRoutedDevice();
                if (routedDevice != null && isSamePhysicalAudioDevice(routedDevice, selectedDevice)) {
                    return true;
                }
            } catch (Throwable throwable) {
                Log.w(TRACE_TAG, "stage=audio_route action=query_routed_input_failed", throwable);
            }
        }
        AudioDeviceInfo preferredDevice =
                findPreferredInputDevice(manager, selectedCommunicationDevice, includeBluetooth);
        return preferredDevice != null
                && isSamePhysicalAudioDevice(preferredDevice, selectedDevice);
    }

    /**
     * API 31+: the current communication device must be a Bluetooth mic physically matching the
     * selected one. Older releases rely only on the SCO flag. Query failures count as inactive.
     */
    private boolean isBluetoothCommunicationRouteActive(@NonNull AudioManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                AudioDeviceInfo communicationDevice = manager.getCommunicationDevice();
                return isBluetoothMicDevice(communicationDevice)
                        && selectedCommunicationDevice != null
                        && isSamePhysicalBluetoothDevice(
                                communicationDevice,
                                selectedCommunicationDevice
                        );
            } catch (Throwable throwable) {
                Log.w(
                        TRACE_TAG,
                        "stage=audio_route action=query_active_communication_device_failed",
                        throwable
                );
                return false;
            }
        }
        try {
            return manager.isBluetoothScoOn();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null whenever any wired or USB input exists, so Bluetooth communication routing
     * never competes with an external mic; also null without permission, and below API 31 through
     * findBluetoothCommunicationDevice.
     */
    @Nullable
    private AudioDeviceInfo findPreferredCommunicationDevice(
            @NonNull AudioManager manager,
            boolean includeBluetooth
    ) {
        AudioDeviceInfo externalInput = findExternalInputDevice(manager);
        if (externalInput != null) {
            return null;
        }
        return includeBluetooth ? findBluetoothCommunicationDevice(manager) : null;
    }

    /**
     * Passes the external input and a lazy Bluetooth lookup to
     * AudioInputSelectionPolicy.selectInput; the supplier queries the device list only when it is
     * invoked, and returns null without permission.
     */
    @Nullable
    private AudioDeviceInfo findPreferredInputDevice(
            @NonNull AudioManager manager,
            @Nullable AudioDeviceInfo communicationDevice,
            boolean includeBluetooth
    ) {
        AudioDeviceInfo externalInput = findExternalInputDevice(manager);
        return AudioInputSelectionPolicy.selectInput(
                externalInput,
                () -> includeBluetooth
                        ? findBluetoothInputDevice(manager, communicationDevice)
                        : null
        );
    }

    /**
     * First SCO or BLE-headset entry in the platform's list of available communication devices; a
     * null list or a query failure gives null.
     */
    @Nullable
    private AudioDeviceInfo findBluetoothCommunicationDevice(@NonNull AudioManager manager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return null;
        }
        try {
            List<AudioDeviceInfo> devices = manager.getAvailableCommunicationDevices();
            if (devices == null) {
                return null;
            }
            for (AudioDeviceInfo device : devices) {
                if (isBluetoothMicDevice(device)) {
                    return device;
                }
            }
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=query_communication_devices_failed", throwable);
        }
        return null;
    }

    @Nullable
    private AudioDeviceInfo findBluetoothInputDevice(@NonNull AudioManager manager) {
        return findBluetoothInputDevice(manager, null);
    }

    /**
     * Prefers the input that physically matches the communication device, otherwise the first
     * Bluetooth input. Example: headsets A then B listed with communication device B gives B; with
     * no communication device it gives A.
     */
    @Nullable
    private AudioDeviceInfo findBluetoothInputDevice(
            @NonNull AudioManager manager,
            @Nullable AudioDeviceInfo communicationDevice
    ) {
        try {
            AudioDeviceInfo[] devices = manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            if (devices == null) {
                return null;
            }
            AudioDeviceInfo firstBluetooth = null;
            for (AudioDeviceInfo device : devices) {
                if (!isBluetoothMicDevice(device)) {
                    continue;
                }
                if (firstBluetooth == null) {
                    firstBluetooth = device;
                }
                if (communicationDevice != null
                        && isSamePhysicalBluetoothDevice(device, communicationDevice)) {
                    return device;
                }
            }
            return firstBluetooth;
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=query_input_devices_failed", throwable);
            return null;
        }
    }

    /**
     * Finds a Bluetooth A2DP or BLE output that is not the communication device, using the
     * media-usage routes on API 33+ and all outputs before that. With a null communication device,
     * the identity check is false, so any Bluetooth media output is returned; the result is only
     * logged.
     */
    @Nullable
    private AudioDeviceInfo findSeparateBluetoothMediaOutput(
            @NonNull AudioManager manager,
            @Nullable AudioDeviceInfo communicationDevice
    ) {
        try {
            List<AudioDeviceInfo> devices = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? manager.getAudioDevicesForAttributes(
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build()
                    )
                    : toList(manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));
            if (devices == null) {
                return null;
            }
            for (AudioDeviceInfo device : devices) {
                if (isBluetoothMediaOutputDevice(device)
                        && !isSamePhysicalBluetoothDevice(device, communicationDevice)) {
                    return device;
                }
            }
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=query_media_outputs_failed", throwable);
        }
        return null;
    }

    /**
     * USB types win as soon as they are seen; otherwise the first wired or line input is returned.
     * Example: [wired headset, USB device] gives the USB device.
     */
    @Nullable
    private AudioDeviceInfo findExternalInputDevice(@NonNull AudioManager manager) {
        try {
            AudioDeviceInfo[] devices = manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            if (devices == null) {
                return null;
            }
            AudioDeviceInfo fallback = null;
            for (AudioDeviceInfo device : devices) {
                if (!isExternalMicrophoneDevice(device)) {
                    continue;
                }
                if (device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
                        || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return device;
                }
                if (fallback == null) {
                    fallback = device;
                }
            }
            return fallback;
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=query_external_input_failed", throwable);
            return null;
        }
    }

    @Nullable
    private static List<AudioDeviceInfo> toList(@Nullable AudioDeviceInfo[] devices) {
        return devices == null ? null : Arrays.asList(devices);
    }

    /**
     * Always true below API 31, since BLUETOOTH_CONNECT is a runtime permission only from API 31.
     */
    private boolean hasBluetoothConnectPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(
                        appContext,
                        Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isPreferredInputDevice(
            @Nullable AudioDeviceInfo device,
            boolean includeBluetooth
    ) {
        return (includeBluetooth && isBluetoothMicDevice(device))
                || isExternalMicrophoneDevice(device);
    }

    private boolean isBluetoothLikeDevice(@Nullable AudioDeviceInfo device) {
        return isBluetoothMicDevice(device) || isBluetoothMediaOutputDevice(device);
    }

    /**
     * Requires isSource, so output-only entries of these types never count as microphones.
     */
    private boolean isExternalMicrophoneDevice(@Nullable AudioDeviceInfo device) {
        if (device == null || !device.isSource()) {
            return false;
        }
        int type = device.getType();
        return type == AudioDeviceInfo.TYPE_USB_HEADSET
                || type == AudioDeviceInfo.TYPE_USB_DEVICE
                || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_LINE_ANALOG
                || type == AudioDeviceInfo.TYPE_LINE_DIGITAL;
    }

    /**
     * BLE headsets count as microphones only on API 31+; SCO counts on every release.
     */
    private boolean isBluetoothMicDevice(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            return false;
        }
        int type = device.getType();
        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == AudioDeviceInfo.TYPE_BLE_HEADSET;
    }

    private boolean isBluetoothMediaOutputDevice(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            return false;
        }
        int type = device.getType();
        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (type == AudioDeviceInfo.TYPE_BLE_HEADSET
                || type == AudioDeviceInfo.TYPE_BLE_SPEAKER);
    }

    /**
     * Both devices must be Bluetooth microphones or media outputs, so a Bluetooth device never
     * matches a non-Bluetooth one that shares a name or id.
     */
    private boolean isSamePhysicalBluetoothDevice(
            @NonNull AudioDeviceInfo firstDevice,
            @Nullable AudioDeviceInfo secondDevice
    ) {
        if (secondDevice == null
                || !isBluetoothLikeDevice(firstDevice)
                || !isBluetoothLikeDevice(secondDevice)) {
            return false;
        }
        return isSamePhysicalAudioDevice(firstDevice, secondDevice);
    }

    /**
     * Identity is checked in stages: if both addresses are non-empty, they alone decide,
     * case-insensitively. Otherwise matching non-generic product names mean a match. Otherwise the
     * numeric ids must be equal. Example: addresses that are equal except for letter case give
     * true; two empty addresses with the same name "HeadsetX" also give true.
     */
    private boolean isSamePhysicalAudioDevice(
            @Nullable AudioDeviceInfo firstDevice,
            @Nullable AudioDeviceInfo secondDevice
    ) {
        if (firstDevice == null || secondDevice == null) {
            return false;
        }
        try {
            String firstAddress = firstDevice.getAddress();
            String secondAddress = secondDevice.getAddress();
            if (!TextUtils.isEmpty(firstAddress) && !TextUtils.isEmpty(secondAddress)) {
                return firstAddress.equalsIgnoreCase(secondAddress);
            }
        } catch (Throwable ignored) {
            // Fall back to comparing product names.
        }
        try {
            CharSequence firstName = firstDevice.getProductName();
            CharSequence secondName = secondDevice.getProductName();
            String normalizedFirstName = firstName == null ? "" : firstName.toString().trim();
            String normalizedSecondName = secondName == null ? "" : secondName.toString().trim();
            if (!isGenericBluetoothProductName(normalizedFirstName)
                    && !isGenericBluetoothProductName(normalizedSecondName)
                    && normalizedFirstName.equalsIgnoreCase(normalizedSecondName)) {
                return true;
            }
        } catch (Throwable ignored) {
            // Fall back to comparing device ids.
        }
        return firstDevice.getId() == secondDevice.getId();
    }

    /**
     * Empty names, "unknown", "bluetooth", or names equal to the phone's own model or device name
     * are never used to decide identity.
     */
    private boolean isGenericBluetoothProductName(@Nullable String productName) {
        return TextUtils.isEmpty(productName)
                || "unknown".equalsIgnoreCase(productName)
                || "bluetooth".equalsIgnoreCase(productName)
                || Build.MODEL.equalsIgnoreCase(productName)
                || Build.DEVICE.equalsIgnoreCase(productName);
    }

    /**
     * A null record does nothing, and a null device clears the preference. The requested,
     * preferred and routed devices are logged; exceptions are logged and otherwise ignored.
     */
    private void applyPreferredDeviceLocked(
            @Nullable AudioRecord audioRecord,
            @Nullable AudioDeviceInfo device,
            @NonNull String trigger
    ) {
        if (audioRecord == null) {
            return;
        }
        try {
            boolean applied = audioRecord.setPreferredDevice(device);
            AudioInputDiagnostics.log(
                    "event=preferred_device reason=" + trigger
                            + " applied=" + applied
                            + " requested=" + AudioInputDiagnostics.device(device)
                            + " actual=" + AudioInputDiagnostics.device(audioRecord.getRoutedDevice())
            );
            Log.i(
                    TRACE_TAG,
                    "stage=audio_route action=preferred_device trigger=" + trigger
                            + " applied=" + applied
                            + " preferred=" + describeDevice(audioRecord.getPreferredDevice())
                            + " routed=" + describeDevice(audioRecord.getRoutedDevice())
            );
        } catch (Throwable throwable) {
            Log.w(
                    TRACE_TAG,
                    "stage=audio_route action=preferred_device_failed trigger=" + trigger
                            + " device=" + describeDevice(device),
                    throwable
            );
        }
    }

    /**
     * Gives "null" for no device, otherwise the numeric type and product name, with "unknown" when
     * the name is blank or cannot be read.
     */
    @NonNull
    private String describeDevice(@Nullable AudioDeviceInfo device) {
        if (device == null) {
            return "null";
        }
        String productName;
        try {
            CharSequence value = device.getProductName();
            productName = value == null ? "" : value.toString();
        } catch (Throwable ignored) {
            productName = "";
        }
        if (TextUtils.isEmpty(productName)) {
            productName = "unknown";
        }
        return "type=" + device.getType() + ",name=" + productName;
    }

    /**
     * Gives "[]" for a null or empty array, otherwise semicolon-separated descriptions inside
     * brackets.
     */
    @NonNull
    private String describeDevices(@Nullable AudioDeviceInfo[] devices) {
        if (devices == null || devices.length == 0) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder("[");
        for (int index = 0; index < devices.length; index++) {
            if (index > 0) {
                builder.append(';');
            }
            builder.append(describeDevice(devices[index]));
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * Gives "[]" when querying the output devices fails, so log lines always have a value.
     */
    @NonNull
    private String describeOutputDevices(@NonNull AudioManager manager) {
        try {
            return describeDevices(manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));
        } catch (Throwable throwable) {
            Log.w(TRACE_TAG, "stage=audio_route action=query_output_devices_failed", throwable);
            return "[]";
        }
    }

    /**
     * Keeps the earliest loss time; it is cleared only when an input returns or on reset.
     */
    private void markBluetoothUnavailableLocked() {
        if (bluetoothUnavailableSinceElapsedMs < 0) {
            bluetoothUnavailableSinceElapsedMs = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Leaves stopped, the previous* values and the callback field unchanged; stop has already
     * cleared the callback.
     */
    private void resetStateLocked() {
        audioManager = null;
        routingActive = false;
        usedCommunicationDevice = false;
        startedBluetoothSco = false;
        bluetoothRouteAttempted = false;
        bluetoothUnavailableSinceElapsedMs = -1L;
        previousAudioStateCaptured = false;
        attachedAudioRecord = null;
        preferredBluetoothInputDevice = null;
        selectedCommunicationDevice = null;
        routeDescription = "phone_mic";
    }

    /**
     * The fields are cleared before quitting, and pending messages are removed; quitSafely still
     * lets messages that are already due finish.
     */
    private void stopRouteThreadLocked() {
        Handler handler = routeHandler;
        HandlerThread thread = routeThread;
        routeHandler = null;
        routeThread = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            try {
                thread.quitSafely();
            } catch (Throwable ignored) {
                // Shutdown failures are ignored.
            }
        }
    }

    /**
     * Starts the "bt-audio-route" thread on first use; stopRouteThreadLocked ends it.
     */
    @NonNull
    private Handler ensureRouteHandlerLocked() {
        if (routeHandler != null) {
            return routeHandler;
        }
        HandlerThread thread = new HandlerThread("bt-audio-route");
        thread.start();
        routeThread = thread;
        routeHandler = new Handler(thread.getLooper());
        return routeHandler;
    }

    /**
     * Caches the service; returns null if the context does not give back an AudioManager.
     */
    @Nullable
    private AudioManager ensureAudioManagerLocked() {
        if (audioManager != null) {
            return audioManager;
        }
        Object serviceObject = appContext.getSystemService(Context.AUDIO_SERVICE);
        if (!(serviceObject instanceof AudioManager)) {
            return null;
        }
        audioManager = (AudioManager) serviceObject;
        return audioManager;
    }
}
