/*
 * Stand-in for the Siemens phone's media API (com.siemens.mp.media), which the handset provides
 * and no registry serves: makes a Player for MIDI data (App asks for "audio/x-mid").
 */
package com.siemens.mp.media;

import java.io.InputStream;

import javax.sound.midi.MidiSystem;

public class Manager
{
	public static Player createPlayer(InputStream stream, String type) throws Exception
	{
		return new Player(MidiSystem.getSequence(stream));
	}
}
