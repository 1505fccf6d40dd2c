/*
 * Stand-in for the Siemens phone's media API (com.siemens.mp.media), which the handset provides
 * and no registry serves: plays a MIDI sequence through the JDK's javax.sound.midi. Where the
 * machine has no sound device the sequencer runs unconnected, so playback still runs to its end.
 */
package com.siemens.mp.media;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public class Player implements MetaEventListener
{
	private static final int END_OF_TRACK = 0x2F;

	private final Sequence sequence;
	private Sequencer sequencer;
	private PlayerListener listener;
	private int loopCount = 1;

	Player(Sequence sequence)
	{
		this.sequence = sequence;
	}

	public void addPlayerListener(PlayerListener playerListener)
	{
		listener = playerListener;
	}

	/** How many times the sequence plays. */
	public void setLoopCount(int count)
	{
		loopCount = count;
	}

	public void prefetch() throws Exception
	{
		if (sequencer != null)
			return;
		Sequencer s;
		try
		{
			s = MidiSystem.getSequencer();
			s.open();
		}
		catch (Exception noSoundDevice)
		{
			s = MidiSystem.getSequencer(false);
			s.open();
		}
		s.setSequence(sequence);
		s.setLoopCount(loopCount - 1);
		s.addMetaEventListener(this);
		sequencer = s;
	}

	public void start() throws Exception
	{
		prefetch();
		sequencer.start();
	}

	/** Stops playback and frees the sequencer; a later start plays from the beginning. */
	public void stop()
	{
		if (sequencer == null)
			return;
		sequencer.removeMetaEventListener(this);
		sequencer.close();
		sequencer = null;
	}

	public void meta(MetaMessage message)
	{
		if (message.getType() == END_OF_TRACK && listener != null)
			listener.playerUpdate(this, "endOfMedia", null);
	}
}
