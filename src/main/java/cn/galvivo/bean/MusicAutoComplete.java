package cn.galvivo.bean;

/**
 * One suggestion the music search offers while a word is typed: a song (its name and singer) or a
 * singer. Field names are the server's JSON keys.
 */
public class MusicAutoComplete {
    public String audioName;
    public String artist;
    /** True when the suggestion is the singer, not a song. */
    public boolean isSinger;
}
