package cn.galvivo.net.retrofit

/**
 * r8 tabs8: the API client under the name MainFindFragment gives it (no file holds RequestManager):
 * the app's one client, `api.ApiClient`.
 */
typealias RequestManager = api.ApiClient
