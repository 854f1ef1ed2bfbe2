/*
 * Builds view models for the main module from the runtime type of the one repository it was given,
 * not from the requested class.
 */
package cn.galvivo.modules.main.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import cn.galvivo.modules.main.repository.MaterialReportRepository
import cn.galvivo.modules.main.repository.MaterialTaggingRepository
import cn.galvivo.modules.main.repository.MusicUploadRepository
import cn.galvivo.modules.main.repository.TaggingRepository
import cn.galvivo.modules.main.repository.TaggingSearchRepository

class MaterialModelFactory (private val repository: TaggingRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, creationExtras: CreationExtras): T {
        // The default Factory implementation forwards this overload to create(modelClass), so both
        // entry points reach the when below.
        return super.create(modelClass, creationExtras)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A MaterialTaggingRepository, for example, always yields MaterialTaggingViewModel
        // whatever modelClass asked for, and unmatched types are cast to MusicUploadRepository.
        return when(repository){
            is MusicUploadRepository -> MusicUploadViewModel(repository) as T
            is MaterialTaggingRepository -> MaterialTaggingViewModel(repository) as T
            is TaggingSearchRepository -> TaggingSearchViewModel(repository) as T
            is MaterialReportRepository -> MaterialReportViewModel(repository) as T
            else-> MusicUploadViewModel(repository as MusicUploadRepository) as T
        }
    }
}
