/*
 * Pauses the AudioService player when the phone starts ringing and resumes it when the call state
 * returns to idle, but only if it was playing when the ring began; resumeAfterCall on the service
 * carries that flag between the two callbacks.
 */
package com.alnedex.hmreader.common.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class AudioPhoneStateListener extends PhoneStateListener {

    final AudioService audioService;

    AudioPhoneStateListener(AudioService audioService) {
        this.audioService = audioService;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch(state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if(audioService.player != null) {
                    // Read before pause(), because afterwards isPlaying would report false and the
                    // idle branch could not tell whether to resume.
                    audioService.resumeAfterCall = audioService.player.isPlaying();
                    audioService.player.pause();
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                if(audioService.player != null && audioService.resumeAfterCall) {
                    audioService.player.resume();
                }
                break;
        }
        // Other states, such as off-hook, change nothing here and only reach the superclass.
        super.onCallStateChanged(state, incomingNumber);
    }
}
