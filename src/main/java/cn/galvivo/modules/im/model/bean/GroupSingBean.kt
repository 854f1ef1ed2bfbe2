/*
 * Holds a fixed route map parsed once by Gson from the embedded JSON.
 */
package cn.galvivo.modules.im.model.bean

import com.google.gson.Gson

class GroupSingBean {
    companion object {
        val jsonString = """{
                "type": "open",
                "data": {
                    "url": "https://api.app.example/react/song_room_aggregation?source=live",
                    "top_bar": 0,
                    "name": "ktv"
                },
                "page": "url_open"
            }"""

        /**
         * Nested objects become maps and numbers such as top_bar become Double.
         */
        var map: Map<*, *> = Gson().fromJson(jsonString, Map::class.java)
    }
}
