// Stands in for the app's backend (r10 film10): the short film's definition check before it is made.
// - POST /v1/video/hd/ask (duration, user_data): whether the film may be made (a length over 0) and the
//   definitions the user may pick; the rule is the split-body video's (/v1/matting/hd/ask,
//   R9_makers9_Endpoints), which answers it.
// handle() answers this path, null for others.
package server;

import java.util.Map;

public class R10_film10_Endpoints {
    private final R9_makers9_Endpoints definitions;

    public R10_film10_Endpoints(R9_makers9_Endpoints definitions) {
        this.definitions = definitions;
    }

    public String handle(String path, Map<String, String> params, Integer me) {
        return "/v1/video/hd/ask".equals(path) ? definitions.handle("/v1/matting/hd/ask", params, me) : null;
    }
}
