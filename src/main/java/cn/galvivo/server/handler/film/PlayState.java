package cn.galvivo.server.handler.film;

/**
 * Where DramaHandler.parseDrama is in a film description: the play time (ms) the parsed parts
 * reach so far. FilmUploader.upload sets its state: 1 when a material's files may be written to
 * the cloud.
 */
public class PlayState {
    long time;
    int state;

    public int getState() {
        return state;
    }
}
