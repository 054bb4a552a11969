/*
 * Plays one raw audio resource through MediaPlayer: the constructor only stores the context and
 * resource id, play builds and starts a new player on each call, and stop halts and releases it.
 */
package com.zalbenor.ropecut.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer {
	private MediaPlayer mediaPlayer = null;
	private Context context;
        private int resId;
	public MusicPlayer(Context context, int resId) throws IOException {
                this.context = context;
                this.resId = resId;
	}
	public void stop() {
		
		// Stops a playing player, and releases any player, since the caller drops this object.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;			
		}
	}

	public void play(boolean loop, float lv, float rv) {
                mediaPlayer = MediaPlayer.create(this.context, this.resId);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(lv, rv);
                // A new player does not loop by default, so looping is set only when asked.
                if(loop) mediaPlayer.setLooping(loop);
		mediaPlayer.start();
	}
}
