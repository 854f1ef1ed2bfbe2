// Stands in for the app's backend (r10 film10, album10): the short film's and the album's definition check
// before they are made.
// - POST /v1/video/hd/ask (the short film) and POST /v1/newalbum/hd/ask (the album maker's 发布,
//   StudioPreviewActivity.submitAlbumAsk) (duration, user_data): whether the work may be made (a length over 0)
//   and the definitions the user may pick; the rule is the split-body video's (/v1/matting/hd/ask,
//   R9_makers9_Endpoints), which answers them.
// handle() answers this path, null for others.
package server;

import java.util.Map;

public class R10_film10_Endpoints {
    private final R9_makers9_Endpoints definitions;

    public R10_film10_Endpoints(R9_makers9_Endpoints definitions) {
        this.definitions = definitions;
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        boolean ask = "/v1/video/hd/ask".equals(path) || "/v1/newalbum/hd/ask".equals(path);
        return ask ? definitions.handle("/v1/matting/hd/ask", params, me) : null;
    }
}
