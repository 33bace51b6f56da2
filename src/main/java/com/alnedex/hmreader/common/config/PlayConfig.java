package com.alnedex.hmreader.common.config;

/**
 * The playing state the players share: whether the book is heard from its audio (the audio
 * service sets it as it opens a chapter) rather than read aloud.
 */
public class PlayConfig {

    public static boolean isAudioPlaying = false;
}
