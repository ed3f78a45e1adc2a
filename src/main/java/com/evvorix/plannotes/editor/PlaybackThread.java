/*
 * While the owner's player is playing, posts its progress updater to the owner's handler about
 * once a second, so UI updates run on the handler's thread.
 */
package com.evvorix.plannotes.editor;

final class PlaybackThread extends Thread {
	
	final AudioPlayer owner;
	
	PlaybackThread(AudioPlayer player) {
		this.owner = player;
	}
	
	@Override
	public final void run() {
		try {
			while(owner.player != null && owner.player.isPlaying()) {
				sleep(1000);
				owner.handler.post(owner.progressUpdater);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
