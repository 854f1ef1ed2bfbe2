package lyrics;

import java.io.File;
import java.io.IOException;

import cn.galvivo.util.lyricsparser.model.LyricsInfo;
import lyricsreader.LyricsParser;

/**
 * The lyrics reader under the name the KTV room's lyric view loads with: LyricsParser's reading.
 */
public class LyricsFileReader extends LyricsParser {

    public LyricsInfo read(File file) throws IOException {
        return parse(file);
    }
}
