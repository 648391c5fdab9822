package com.dortatia.ren.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.dortatia.ren.activity.MessageListActivity;

import java.io.IOException;

/**
 * Voice clips: records AMR to /sdcard/yuyin.amr, reads a clip's length and plays clips for the
 * chat rows. myHolder and isComing name the row that plays now; the screens reset its icon.
 */
public class Media {
    private static final String RECORD_PATH = "/sdcard/yuyin.amr";
    public MediaPlayer myPlayer = new MediaPlayer();
    public MessageListActivity.MyView myHolder;
    public boolean isComing;
    private MediaRecorder recorder;

    public Media(Context context) {
        // Playback begins only when the asynchronous preparation from startPlay finishes.
        myPlayer.setOnPreparedListener(MediaPlayer::start);
    }

    public void startRecord() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Each recording overwrites the same file.
        recorder.setOutputFile(RECORD_PATH);
        recorder.prepare();
        recorder.start();
    }

    // stop throws when nothing usable was recorded; the callers report that as too short.
    public void stopRecord() {
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Length of a clip in milliseconds.
     */
    public int getVoiceLength(String path) throws IOException {
        // A separate player reads the length, so measuring a clip leaves myPlayer's playback
        // alone.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            return player.getDuration();
        } finally {
            player.release();
        }
    }

    public void startPlay(String url, MessageListActivity.MyView holder, boolean isComing) {
        // Stopping first clears playState on the row that was playing before, so only the new row
        // shows as playing.
        stopPlay();
        myHolder = holder;
        this.isComing = isComing;
        holder.playState = true;
        try {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // accepted.
            myPlayer.reset();
            myPlayer.setDataSource(url);
            myPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // No playback will start, so the row goes back to not playing.
            holder.playState = false;
        }
    }

    public void stopPlay() {
        if (myPlayer.isPlaying()) myPlayer.stop();
        if (myHolder != null) myHolder.playState = false;
    }
}
