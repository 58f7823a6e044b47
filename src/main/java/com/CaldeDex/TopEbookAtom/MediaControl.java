package com.CaldeDex.TopEbookAtom;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one media source (a file path or a URL) with android.media.MediaPlayer. */
public class MediaControl {
    private MediaPlayer m_MediaPlayer = null;
    private String m_Source = null;

    /** Plays source: the same source goes on where it was paused, another one starts from its beginning. */
    public void mediaPlay(String source) throws IOException {
        if (m_MediaPlayer != null && source.equals(m_Source)) {
            m_MediaPlayer.start();
            return;
        }
        mediaStop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.prepare();
        } catch (IOException e) {
            player.release();
            throw e;
        }
        player.start();
        m_MediaPlayer = player;
        m_Source = source;
    }

    public void mediaPause() {
        if (getIsPlaying()) m_MediaPlayer.pause();
    }

    public boolean getIsPlaying() {
        return m_MediaPlayer != null && m_MediaPlayer.isPlaying();
    }

    /** Stops and lets the player go; the next play starts from the beginning. */
    public void mediaStop() {
        if (m_MediaPlayer == null) return;
        m_MediaPlayer.stop();
        m_MediaPlayer.release();
        m_MediaPlayer = null;
        m_Source = null;
    }
}
