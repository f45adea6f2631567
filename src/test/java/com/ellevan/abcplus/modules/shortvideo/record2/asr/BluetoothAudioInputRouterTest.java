/*
 * Checks which mic source BluetoothAudioInputRouter picks. With no devices it resolves to voice
 * recognition on the phone's mic. After the Bluetooth permission is granted and a SCO headset is
 * listed everywhere, a new router resolves to voice communication and sets the headset as the
 * communication device. Stopping it clears that device again.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.Collections;

/** The recording mic: the phone's own without a headset; a Bluetooth headset's voice link when one is paired, handed back on stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothAudioInputRouterTest {

    @Test
    public void phoneMicWithoutHeadsetAndBluetoothVoiceLinkWhenPaired() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager shadowAudio = shadowOf(audio);

        BluetoothAudioInputRouter alone = new BluetoothAudioInputRouter(app);
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, alone.startAndResolveAudioSource());
        // The route description serves as the failure message and must begin with the phone-mic
        // prefix.
        assertTrue(alone.getRouteDescription(), alone.getRouteDescription().startsWith("phone_mic"));
        alone.stop();

        // The permission is granted before the second router is built; the first router ran
        // without it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        shadowAudio.setInputDevices(Collections.singletonList(headset));
        shadowAudio.setOutputDevices(Collections.singletonList(headset));
        // The headset is listed as input, output and available communication device, so whichever
        // list the router checks finds it.
        shadowAudio.setAvailableCommunicationDevices(Collections.singletonList(headset));
        BluetoothAudioInputRouter paired = new BluetoothAudioInputRouter(app);
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION, paired.startAndResolveAudioSource());
        assertEquals(headset, audio.getCommunicationDevice());
        paired.stop();
        // After stop, no communication device is left set.
        assertNull(audio.getCommunicationDevice());
    }
}
