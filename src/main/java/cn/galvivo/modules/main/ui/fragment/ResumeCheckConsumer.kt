package cn.galvivo.modules.main.ui.fragment

import io.reactivex.functions.Consumer

/**
 * A second after the page resumes, it reloads the list if the list is older than a minute (the
 * page drops this while hidden).
 */
class ResumeCheckConsumer(private val fragment: MainHot2Fragment) : Consumer<Long> {
    override fun accept(t: Long) {
        if (fragment.isAdded) {
            fragment.refreshIfStale()
        }
    }
}
