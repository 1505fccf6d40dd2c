/*
 * Stand-in for the Siemens phone's vibration motor (com.siemens.mp.game.Vibrator), which the
 * handset provides and no registry serves. A PC has no motor: each call prints what the motor
 * would do.
 */
package com.siemens.mp.game;

public class Vibrator
{
	public static void triggerVibrator(int duration)
	{
		System.out.println("Vibrator: on for " + duration + " ms");
	}

	public static void stopVibrator()
	{
		System.out.println("Vibrator: off");
	}
}
