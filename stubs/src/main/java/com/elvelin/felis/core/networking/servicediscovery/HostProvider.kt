// Stand-in for the felis base library's HostProvider (the maker's library is served by no registry).
package com.elvelin.felis.core.networking.servicediscovery

import java.net.URI

/**
 * The outcome of [HostProvider.setUrls]: the URLs kept and the URLs refused.
 */
data class HostUrls(val accepted: List<String>, val rejected: List<String>)

/**
 * Keeps the backend host URLs. Only valid HTTPS URLs (scheme https and a host) are accepted;
 * a trailing '/' is dropped so callers append paths such as "/v1/config" directly.
 */
object HostProvider {

    @Volatile
    var acceptedUrls: List<String> = emptyList()
        private set

    /**
     * Replaces the accepted URLs with the valid ones in [urls] and reports both groups.
     */
    fun setUrls(urls: List<String>): HostUrls {
        val (accepted, rejected) = urls.partition(::isValidHttpsUrl)
        acceptedUrls = accepted.map { it.trimEnd('/') }
        return HostUrls(accepted = acceptedUrls, rejected = rejected)
    }

    private fun isValidHttpsUrl(url: String): Boolean = runCatching {
        val uri = URI(url)
        uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrEmpty()
    }.getOrDefault(false)
}
