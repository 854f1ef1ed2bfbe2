/*
 * An empty interface, implemented by TaggingSearchRepository, that declares no members.
 */
package cn.galvivo.modules.main.repository

interface TaggingRepository {

}
