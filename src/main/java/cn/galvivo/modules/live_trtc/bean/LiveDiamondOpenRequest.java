/*
 * Request body carrying a single code string; toString delegates to JsonUtil.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class LiveDiamondOpenRequest {

   public String code;

   @Override
   public String toString() {
      return JsonUtil.toJson(this);
   }
}
