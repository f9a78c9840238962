/*
 * Abstraction for building a typed client for a given API interface.
 */
package com.solridex.xapotask.data.apis

interface ApiManager {
    fun <T> createApi(apiClass: Class<T>): T
}
