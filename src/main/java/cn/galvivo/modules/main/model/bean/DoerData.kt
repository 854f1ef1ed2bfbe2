package cn.galvivo.modules.main.model.bean

/**
 * The signed-in user's own place on a work's gift list (the gift list's doer_data): rank 0 when
 * the user has given nothing.
 */
data class DoerData(
    val bean_count: Int,
    val diamond: Int,
    val rank: Int,
    val user: User
)
