package cn.galvivo.modules.main.model.bean

/**
 * The answer to a super VIP's claim of the free cloud space (GET /v1/cloud/ssvip_cover). No file
 * holds this bean; its callers (StorageManageActivity) read only the answer's state.
 */
class VipCloudBackInfo
