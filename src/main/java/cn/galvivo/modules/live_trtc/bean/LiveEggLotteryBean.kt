/*
 * Holds four strings for egg lottery entries, each defaulting to empty and never null.
 */
package cn.galvivo.modules.live_trtc.bean

data class LiveEggLotteryBean(var live_egg_up: String = "", var live_smash_egg_bronze: String = "", var live_smash_egg_golden: String = "", var live_smash_egg_silver: String = "") {
    /**
     * Builds the text by hand instead of through JsonUtil, so output is name=value form rather
     * than JSON.
     */
    override fun toString(): String {
        return "LiveEggLotteryBean(live_egg_up=$live_egg_up, live_smash_egg_bronze=$live_smash_egg_bronze, live_smash_egg_golden=$live_smash_egg_golden, live_smash_egg_silver=$live_smash_egg_silver)"
    }
}
