package com.elvelin.inventory.navidad.a11.config.network

import com.elvelin.felis.base.logger.internal
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Parses static configs and fetches the config from the backend.
 */
class A11ConfigFetcher internal constructor(
    private val networkingService: NetworkingService,
    private val ioDispatcher: CoroutineDispatcher,
    private val nowMs: () -> Long = System::currentTimeMillis,
) {

    /**
     * Parses [staticConfig]: [SiriusResult.Success], or a failure with [ConfigCode.PARSE_FAILED]
     * carrying the cause.
     */
    fun parseStaticConfig(staticConfig: String): SiriusResult<InventoryConfig> = parse(staticConfig)

    /**
     * GETs `<host>/v1/config?appKey=<key>[&variant=<variant>]` from each accepted host in turn until
     * one answers: 200 gives the parsed config stamped with the current time as `lastFetchedAt`;
     * 403 gives [ConfigCode.APP_KEY_MISMATCH]; an unparseable body [ConfigCode.PARSE_FAILED]; any
     * other status or an I/O error moves on to the next host and, when none is left, gives
     * [ConfigCode.FETCH_FAILED_UNKNOWN]. With no accepted host: [ConfigCode.INVALID_HOST_URL].
     *
     * @param appId the app key to ask for; null uses the key given to init.
     */
    suspend fun fetchConfig(appId: String?, variant: String?): SiriusResult<InventoryConfig> {
        val hosts = HostProvider.acceptedUrls
        if (hosts.isEmpty()) return failure(ConfigCode.INVALID_HOST_URL)
        val query = "appKey=" + encode(appId ?: AppKeyHolder.getAppKey().orEmpty()) +
            (variant?.let { "&variant=" + encode(it) } ?: "")
        var result: SiriusResult<InventoryConfig> = failure(ConfigCode.FETCH_FAILED_UNKNOWN)
        for (host in hosts) {
            val url = "$host/v1/config?$query"
            val response = try {
                withContext(ioDispatcher) { networkingService.get(url) }
            } catch (e: IOException) {
                log("GET $url failed: $e")
                result = failure(ConfigCode.FETCH_FAILED_UNKNOWN, e)
                continue
            }
            log("GET $url -> ${response.code}")
            when (response.code) {
                200 -> return when (val parsed = parse(response.body)) {
                    is SiriusResult.Success ->
                        SiriusResult.Success(parsed.value.copy(lastFetchedAt = nowMs()))
                    is SiriusResult.Failure -> parsed
                }
                403 -> return failure(ConfigCode.APP_KEY_MISMATCH)
                else -> result = failure(
                    ConfigCode.FETCH_FAILED_UNKNOWN,
                    IOException("HTTP ${response.code} from $url"),
                )
            }
        }
        return result
    }

    private fun parse(json: String): SiriusResult<InventoryConfig> {
        val config = try {
            Json.parser.fromJson<InventoryConfig>(InventoryConfig::class.java, json)
        } catch (e: Exception) {
            return failure(ConfigCode.PARSE_FAILED, e)
        }
        return config?.let { SiriusResult.Success(it) }
            ?: failure(ConfigCode.PARSE_FAILED, IOException("The config is JSON null"))
    }

    private fun failure(code: ConfigCode, cause: Throwable? = null) =
        SiriusResult.Failure(SiriusError(code, cause))

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun log(message: String) = Timber.internal("conf").d("[ConfigFetcher] $message")
}
