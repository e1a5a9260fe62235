package net.evrelia.musicplayer;

interface IMPService {
    void open(in long[] list, int position);
    long[] getQueue();
    void play();
    void pause();
    boolean isPlaying();
    void prev();
    void next();
    long getAudioId();
    int getAudioSessionId();
    String getTrackName();
    String getArtistName();
    void toggleFavorite();
}
