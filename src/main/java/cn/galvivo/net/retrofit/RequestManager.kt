package cn.galvivo.net.retrofit

/**
 * The API client under the name MainFindFragment gives it: the app's one client, `api.ApiClient`.
 */
typealias RequestManager = api.ApiClient
