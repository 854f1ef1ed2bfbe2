package cn.galvivo.modules.main.model.bean

/**
 * The answer to a super VIP's claim of the free cloud space (GET /v1/cloud/ssvip_cover).
 */
class VipCloudBackInfo
