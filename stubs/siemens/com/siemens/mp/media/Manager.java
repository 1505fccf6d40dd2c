/*
 * Stand-in for the Siemens phone's media API (com.siemens.mp.media), which the handset provides
 * and no registry serves: makes a Player for MIDI data.
 */
package com.siemens.mp.media;

import java.io.InputStream;

import javax.sound.midi.MidiSystem;

public class Manager
{
	public static Player createPlayer(InputStream stream, String type) throws Exception
	{
		if (!"audio/x-mid".equals(type))
			throw new IllegalArgumentException("Unsupported content type " + type);
		return new Player(MidiSystem.getSequence(stream));
	}
}
