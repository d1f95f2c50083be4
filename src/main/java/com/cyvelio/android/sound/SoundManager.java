/*
 * Provides one process-wide manager that lazily creates and hands out the app's sound components:
 * a sound session, TTS, MP3 and PCM players, a voice recognizer and a voice recorder. Each getter
 * creates its component on the first call and returns that same object afterwards, so all callers
 * share one instance of each kind.
 */
package com.cyvelio.android.sound;

import com.cyvelio.android.sound.session.SoundSession;

public class SoundManager
{
	private static SoundManager instance = null;

	private SoundSession soundSession;
	private TTSPlayer ttsPlayer;
	private PCMPlayer pcmPlayer;
	private MP3Player mp3Player;
	private VoiceRecognizer speechRecognizer;
	private VoiceRecorder speechRecorder;

	//-------------------------------------------------------------------------

	public static synchronized SoundManager getInstance()
	{
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	//-------------------------------------------------------------------------

	final public synchronized SoundSession getSoundSession()
	{
		if (soundSession == null)
			soundSession = new SoundSession();
		return soundSession;
	}

	//-------------------------------------------------------------------------

	final public synchronized TTSPlayer getTTSPlayer()
	{
		if (ttsPlayer == null)
			ttsPlayer = new TTSPlayer();
		return ttsPlayer;
	}

	//-------------------------------------------------------------------------

	final public synchronized MP3Player getMp3Player()
	{
		if (mp3Player == null)
			mp3Player = new MP3Player();
		return mp3Player;
	}

	//-------------------------------------------------------------------------

	final public synchronized PCMPlayer getPCMPlayer()
	{
		if (pcmPlayer == null)
			pcmPlayer = new PCMPlayer();
		return pcmPlayer;
	}

	//-------------------------------------------------------------------------

	final public synchronized VoiceRecognizer getVoiceRecognizer()
	{
		if (speechRecognizer == null)
			speechRecognizer = new VoiceRecognizer();
		return speechRecognizer;
	}

	//-------------------------------------------------------------------------

	final public synchronized VoiceRecorder getVoiceRecorder()
	{
		if (speechRecorder == null)
			speechRecorder = new VoiceRecorder();
		return speechRecorder;
	}

	//-------------------------------------------------------------------------

	private SoundManager()
	{
	}

	//-------------------------------------------------------------------------
}
