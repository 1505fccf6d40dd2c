/*
 * Stand-in for the Siemens phone's media API (com.siemens.mp.media), which the handset provides
 * and no registry serves: receives the events of a Player, such as "endOfMedia".
 */
package com.siemens.mp.media;

public interface PlayerListener
{
	void playerUpdate(Player player, String event, Object eventData);
}
