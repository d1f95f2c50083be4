/*
 * Holds one process-wide instance that lazily creates a single shared object for each sound
 * component (session, text-to-speech, MP3 and PCM players, voice recognizer and recorder) and then
 * keeps it. Every getter is synchronized on that instance, so concurrent first calls create only
 * one object and later calls return the same one; nothing here releases or replaces them.
 */
package com.R66.android.sound;

import com.R66.android.sound.session.SoundSession;

public class SoundManager
{
  private static SoundManager instance = null;
  private SoundSession soundSession = null;
  private TTSPlayer ttsPlayer = null;
  private MP3Player mp3Player = null;
  private PCMPlayer pcmPlayer = null;
  private VoiceRecognizer speechRecognizer = null;
  private VoiceRecorder speechRecorder = null;

  private SoundManager()
  {

  }


  /**
   * Synchronized on the class, so two threads racing on the first call still get the same manager.
   */
  public synchronized static SoundManager getInstance()
  {
    if (instance == null)
    {
      instance = new SoundManager();
    }
    return instance;
  }


  public final synchronized SoundSession getSoundSession()
  {
    if (this.soundSession == null)
    {
      this.soundSession = new SoundSession();
    }
    return this.soundSession;
  }


  public final synchronized TTSPlayer getTTSPlayer()
  {
    if (this.ttsPlayer == null)
    {
      this.ttsPlayer = new TTSPlayer();
    }
    return this.ttsPlayer;
  }


  public final synchronized MP3Player getMp3Player()
  {
    if (this.mp3Player == null)
    {
      this.mp3Player = new MP3Player();
    }
    return this.mp3Player;
  }


  public final synchronized PCMPlayer getPCMPlayer()
  {
    if (this.pcmPlayer == null)
    {
      this.pcmPlayer = new PCMPlayer();
    }
    return this.pcmPlayer;
  }


  public final synchronized VoiceRecognizer getVoiceRecognizer()
  {
    if (this.speechRecognizer == null)
    {
      this.speechRecognizer = new VoiceRecognizer();
    }
    return this.speechRecognizer;
  }


  public final synchronized VoiceRecorder getVoiceRecorder()
  {
    if (this.speechRecorder == null)
    {
      this.speechRecorder = new VoiceRecorder();
    }
    return this.speechRecorder;
  }
}
