/*
 * Turns report repository callbacks into LiveData: reasons load lazily, submission results go to
 * submitReport, and every failure goes to the shared errorMsg.
 */
package cn.galvivo.modules.main.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.galvivo.modules.main.model.bean.ReportReasonBean
import cn.galvivo.modules.main.model.bean.SubmitReportInfo
import cn.galvivo.modules.main.repository.MaterialReportRepository

class MaterialReportViewModel(val repository: MaterialReportRepository) : ViewModel() {

    val errorMsg by lazy { MutableLiveData<String>() }

    /**
     * The first read of this property starts the reason request, so nothing is fetched until
     * something touches it.
     */
    val reportReason: MutableLiveData<ReportReasonBean> by lazy {
        val data = MutableLiveData<ReportReasonBean>()
        repository.getReportReasonData(callback = {
            reportReason.value = it
        }, errorCallback = {
            errorMsg.value = it
        })
        data
    }

    val submitReport by lazy {
        MutableLiveData<String>()
    }

    /**
     * Each call sends one request, and its success text lands in submitReport.
     */
    fun reportReasons(info:SubmitReportInfo){
        repository.submitReportReason(info, callback = {
            submitReport.value = it
        }, errorCallback = {
            errorMsg.value = it
        })
    }
}
