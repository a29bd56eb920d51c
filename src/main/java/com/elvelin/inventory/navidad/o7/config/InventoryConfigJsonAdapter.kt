/*
 * Reads and writes InventoryConfig as a JSON object with short keys, giving each field to a Moshi
 * adapter that is chosen once in the constructor. fromJson walks the object, maps each known key
 * to a slot through the options table, records in a bitmask which fields appeared and skips
 * unknown keys. If every key appeared, it calls the plain constructor. Otherwise it calls, by
 * reflection, the constructor that fills missing parameters with their defaults, and caches that
 * Constructor in constructorRef. toJson writes the nine keys back in the same order.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.SkipInvalidElements
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

import kotlin.time.Duration

public class InventoryConfigJsonAdapter(moshi: Moshi) : JsonAdapter<InventoryConfig>() {
    /**
     * The index of each name is its when branch in fromJson, and the mask bit for index i is 1 shl
     * i. Reordering this list must be matched there and in toJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nAV", "aAV",
            "nFCRE", "tC", "rFIS", "rTIS", "v", "aUs", "lastFetchedAt")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "navidadVersion")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "nonFatalCrashReportingEnabled")

    private val nullableTelemetryConfigAdapter: JsonAdapter<TelemetryConfig?> =
        moshi.adapter(TelemetryConfig::class.java, emptySet(), "telemetryConfig")

    private val nullableDurationAdapter: JsonAdapter<Duration?> =
        moshi.adapter(Duration::class.java, emptySet(), "configRefreshInterval")

    /**
     * The SkipInvalidElements qualifier makes Moshi use whichever adapter is registered for that
     * annotation on a List of AdUnit, not the plain list adapter.
     */
    private val listOfAdUnitAtSkipInvalidElementsAdapter: JsonAdapter<List<AdUnit>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
                AdUnit::class.java), setOf(SkipInvalidElements()), "serializedConfigAdUnits")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "lastFetchedAt")

    /**
     * The reflective lookup is done once and reused. Concurrent first calls may each look it up,
     * and any one of them may store its result.
     */
    @Volatile
    private var constructorRef: Constructor<InventoryConfig>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("InventoryConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): InventoryConfig {
        var navidadVersion: String? = null
        var appVersion: String? = null
        var nonFatalCrashReportingEnabled: Boolean? = null
        var telemetryConfig: TelemetryConfig? = null
        var configRefreshInterval: Duration? = null
        var configRetryInterval: Duration? = null
        var variant: String? = null
        var serializedConfigAdUnits: List<AdUnit>? = null
        // Starts at 0L only as a placeholder. The value that reaches a constructor either came
        // from the JSON, where null is rejected, or is ignored because bit 0x100 stays set and the
        // default is used.
        var lastFetchedAt: Long? = 0L
        // All 32 bits start set and each field read clears its own bit, so a bit still set means
        // that key was absent.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a nullable field still clears its bit, so null is
                    // passed instead of the constructor default.
                    navidadVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    appVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    nonFatalCrashReportingEnabled = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    telemetryConfig = nullableTelemetryConfigAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    configRefreshInterval = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    configRetryInterval = nullableDurationAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    variant = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    serializedConfigAdUnits = listOfAdUnitAtSkipInvalidElementsAdapter.fromJson(reader)
                    if (serializedConfigAdUnits == null) {
                        // The list and lastFetchedAt are non-null, so a JSON null for either one
                        // fails the whole parse. The JsonDataException thrown names both the
                        // property and the key.
                        throw Util.unexpectedNull("serializedConfigAdUnits", "aUs", reader)
                    }
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    lastFetchedAt = longAdapter.fromJson(reader)
                    if (lastFetchedAt == null) {
                        throw Util.unexpectedNull("lastFetchedAt", "lastFetchedAt", reader)
                    }
                    mask0 = mask0 and 0x100.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 is -1 with its low nine bits cleared, which means all nine keys were read.
        // Example: a document with only aUs and lastFetchedAt clears 0x80 and 0x100, leaving
        // 0xfffffe7f, so the else branch runs.
        return if (mask0 == 0xfffffe00.toInt()) {
            InventoryConfig(
                    navidadVersion = navidadVersion,
                    appVersion = appVersion,
                    nonFatalCrashReportingEnabled = nonFatalCrashReportingEnabled,
                    telemetryConfig = telemetryConfig,
                    configRefreshInterval = configRefreshInterval,
                    configRetryInterval = configRetryInterval,
                    variant = variant,
                    serializedConfigAdUnits = serializedConfigAdUnits as List<AdUnit>,
                    lastFetchedAt = lastFetchedAt!!,
            )
        } else {
            // Kotlin's default-arguments constructor takes the nine values, then the mask, where
            // each set bit tells it to use that parameter's default, then a marker passed as null.
            val localConstructor: Constructor<InventoryConfig> = this.constructorRef
                ?: InventoryConfig::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, Boolean::class.javaObjectType, TelemetryConfig::class.java,
                        Duration::class.java, Duration::class.java, String::class.java, List::class.java,
                        Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also {
                            this.constructorRef = it
                        }
            localConstructor.newInstance(navidadVersion, appVersion, nonFatalCrashReportingEnabled,
                    telemetryConfig, configRefreshInterval, configRetryInterval, variant, serializedConfigAdUnits,
                    lastFetchedAt, mask0, null)
        }
    }

    /**
     * A null value throws instead of writing JSON null. Nullable fields go through their nullable
     * adapters, so whether their keys appear with null values depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: InventoryConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("nAV")
        nullableStringAdapter.toJson(writer, value_.navidadVersion)

        writer.name("aAV")
        nullableStringAdapter.toJson(writer, value_.appVersion)

        writer.name("nFCRE")
        nullableBooleanAdapter.toJson(writer, value_.nonFatalCrashReportingEnabled)

        writer.name("tC")
        nullableTelemetryConfigAdapter.toJson(writer, value_.telemetryConfig)

        writer.name("rFIS")
        nullableDurationAdapter.toJson(writer, value_.configRefreshInterval)

        writer.name("rTIS")
        nullableDurationAdapter.toJson(writer, value_.configRetryInterval)

        writer.name("v")
        nullableStringAdapter.toJson(writer, value_.variant)

        writer.name("aUs")
        listOfAdUnitAtSkipInvalidElementsAdapter.toJson(writer, value_.serializedConfigAdUnits)

        writer.name("lastFetchedAt")
        longAdapter.toJson(writer, value_.lastFetchedAt)

        writer.endObject()
    }
}
