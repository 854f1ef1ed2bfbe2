/*
 * Loads studio entrance info on viewModelScope and publishes one UiState per call through data:
 * Success carries the bean and the caller's dialog flag, Error carries a message.
 */
package cn.galvivo.modules.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.message.MessageApi
import cn.galvivo.bean.StudioEntrance
import kotlinx.coroutines.launch
import network.RetrofitProvider

class Make4ViewModel : ViewModel() {

    private val mutableData = MutableLiveData<UiState>()
    val data: LiveData<UiState> = mutableData

    fun getMake4Data(showOldPhotoDialog: Boolean){
        viewModelScope.launch {
            try {
                val apiService: MessageApi = RetrofitProvider.createService(MessageApi::class.java)
                val response = apiService.getWorkroomPlusInfo()
                val data = response.data
                // Both checks must pass, so a 200 response with null data still becomes Error and
                // Success never holds null.
                if (response.state == 200 && data != null){
                    mutableData.value = UiState.Success(data,showOldPhotoDialog)
                }else{
                    mutableData.value = UiState.Error("获取数据失败,"+response.state+" ,"+response.msg)
                }
            }catch (e:Exception){
                // Thrown exceptions, such as network or parsing failures, become Error instead of
                // escaping the coroutine.
                mutableData.value = UiState.Error("获取数据失败,${e.message}")
            }
        }
    }

    sealed class UiState {
        data class Success(val data: StudioEntrance, val showOldPhotoDialog:Boolean) : UiState()
        data class Error(val message: String) : UiState()
    }

}
