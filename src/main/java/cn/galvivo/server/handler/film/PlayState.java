package cn.galvivo.server.handler.film;

/**
 * Where DramaHandler.parseDrama is in a film description: the play time (ms) the parsed parts
 * reach so far.
 */
public class PlayState {
    long time;
}
