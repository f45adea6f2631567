/*
 * Checks how SystemTTS handles text spoken before the engine is ready, and how it behaves once the
 * phone is muted. It uses Robolectric's shadow of the last created TextToSpeech engine to start
 * the engine by hand and to read what it spoke.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Spoken scores: text said before the engine is up waits and only the newest is spoken; a muted phone speaks nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SystemTTSTest {

    @Test
    public void newestWaitingTextIsSpokenOnceTheEngineIsUpAndAMutedPhoneStaysSilent() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero music volume, so the phone is not muted for the first part.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        SystemTTS tts = new SystemTTS(app);
        // Both texts are spoken before onInit, so both have to wait.
        tts.speak("红队 10 比 8");
        tts.speak("红队 12 比 8");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The phone's speech engine reports that it started.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs whatever the init posted on the main looper, so the waiting text reaches the engine
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("红队 12 比 8", engine.getLastSpokenText());
        // Exactly one utterance: the earlier waiting text was dropped, not queued behind the newer
        // one.
        assertEquals(1, engine.getSpokenTextList().size());

        // A music volume of zero is the muted state the last text must respect.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tts.speak("蓝队 10 比 12");
        shadowOf(Looper.getMainLooper()).idle();
        // The check looks for the text in the spoken list, not at the list's size, and prints the
        // list when it fails.
        assertTrue(engine.getSpokenTextList().toString(), !engine.getSpokenTextList().contains("蓝队 10 比 12"));
    }
}
