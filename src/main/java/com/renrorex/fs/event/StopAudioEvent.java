/*
 * Empty marker event that signals audio playback should stop.
 */
package com.renrorex.fs.event;

public class StopAudioEvent {
    /** 停止音频的通知
     */
}
