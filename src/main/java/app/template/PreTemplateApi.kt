/*
 * Lists template-fetching operations that each return an RxJava Observable of a
 * PreTemplateListResponse. Their parameters vary between paging, tag, keyword, type and count.
 */
package app.template

import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse
import io.reactivex.Observable

interface PreTemplateApi {

    fun fetchDefaultTemplates(): Observable<PreTemplateListResponse>

    fun fetchTemplatesPage(currentPage: Int, tag: String): Observable<PreTemplateListResponse>


    fun fetchPreTemplateList(type: Int, tag: String, keyword: String, count: Int):
            Observable<PreTemplateListResponse>

    fun fetchTemplatesByKeyword(keyword: String): Observable<PreTemplateListResponse>

    fun fetchTemplatesByCategory(tag: String): Observable<PreTemplateListResponse>

}
