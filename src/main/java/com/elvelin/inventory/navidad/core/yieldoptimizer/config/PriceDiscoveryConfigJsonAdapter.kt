/*
 * Reads and writes PriceDiscoveryConfig as a JSON object with short keys, using Moshi. The options
 * table maps each key to an index that fromJson switches on, and each branch hands the value to a
 * field adapter taken from the Moshi instance once, at construction. fromJson records which of the
 * nine keys appeared in a bitmask. If all nine appeared, it calls the plain constructor; otherwise
 * it calls Kotlin's defaults constructor so that absent keys get their declared defaults. toJson
 * writes the same nine keys in the same order.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.math.BigDecimal

class PriceDiscoveryConfigJsonAdapter(moshi: Moshi) :
  JsonAdapter<PriceDiscoveryConfig>() {
  /**
   * The order of keys here fixes the index that selectName returns: "t" is 0 and "uHC" is 8, which
   * matches the when branches and the mask bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("t", "aCO", "sPs", "dP", "mWC",
      "pBF", "hDC", "fHC", "uHC")

  private val priceDiscoveryStrategyAdapter: JsonAdapter<PriceDiscoveryStrategy> =
      moshi.adapter(PriceDiscoveryStrategy::class.java, emptySet(), "type")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "adCallOrder")

  /**
   * Double::class.javaObjectType is the boxed java.lang.Double, the element type a List actually
   * holds.
   */
  private val nullableListOfDoubleAdapter: JsonAdapter<List<Double>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
      emptySet(), "searchPoints")

  private val nullableBigDecimalAdapter: JsonAdapter<BigDecimal?> =
      moshi.adapter(BigDecimal::class.java, emptySet(), "defaultPrice")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxWaterfallCalls")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "penaltyBoxForced")

  private val nullableHybridDynamicConfigAdapter: JsonAdapter<HybridDynamicConfig?> =
      moshi.adapter(HybridDynamicConfig::class.java, emptySet(), "hybridDynamicConfig")

  private val nullableFixedHybridConfigAdapter: JsonAdapter<FixedHybridConfig?> =
      moshi.adapter(FixedHybridConfig::class.java, emptySet(), "fixedHybridConfig")

  private val nullableUniversalHybridConfigAdapter: JsonAdapter<UniversalHybridConfig?> =
      moshi.adapter(UniversalHybridConfig::class.java, emptySet(), "universalHybridConfig")

  @Volatile
  private var constructorRef: Constructor<PriceDiscoveryConfig>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PriceDiscoveryConfig").append(')') }

  override fun fromJson(reader: JsonReader): PriceDiscoveryConfig {
    var type: PriceDiscoveryStrategy? = null
    var adCallOrder: List<String>? = null
    var searchPoints: List<Double>? = null
    var defaultPrice: BigDecimal? = null
    var maxWaterfallCalls: Int? = null
    var penaltyBoxForced: Boolean? = null
    var hybridDynamicConfig: HybridDynamicConfig? = null
    var fixedHybridConfig: FixedHybridConfig? = null
    var universalHybridConfig: UniversalHybridConfig? = null
    // Starts with every bit set; bit i stands for options index i and is cleared once that key is
    // read, so any bit still set tells the constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier value, and its bit stays cleared.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for "t" throws here, while a missing "t" leaves bit 0 set and
        // falls back to the default.
        0 -> {
          // @Json(name = "t") type:
          //     com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryStrategy
          type = priceDiscoveryStrategyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "t", reader)
          // 0xfffffffe clears bit 0; once all nine keys are read, mask0 is -1 with its low nine
          // bits cleared, which is -512.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // @Json(name = "aCO") adCallOrder: kotlin.collections.List<kotlin.String>
          adCallOrder = listOfStringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("adCallOrder", "aCO", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        // A JSON null is stored and still clears bit 2, so "sPs": null gives null rather than the
        // parameter's default; the same holds for each nullable key below.
        2 -> {
          // @Json(name = "sPs") searchPoints: kotlin.collections.List<kotlin.Double>?
          searchPoints = nullableListOfDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // @Json(name = "dP") defaultPrice: java.math.BigDecimal?
          defaultPrice = nullableBigDecimalAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // @Json(name = "mWC") maxWaterfallCalls: kotlin.Int?
          maxWaterfallCalls = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // @Json(name = "pBF") penaltyBoxForced: kotlin.Boolean?
          penaltyBoxForced = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // @Json(name = "hDC") hybridDynamicConfig:
          //     com.elvelin.inventory.navidad.core.yieldoptimizer.config.HybridDynamicConfig?
          hybridDynamicConfig = nullableHybridDynamicConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // @Json(name = "fHC") fixedHybridConfig:
          //     com.elvelin.inventory.navidad.core.yieldoptimizer.config.FixedHybridConfig?
          fixedHybridConfig = nullableFixedHybridConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // @Json(name = "uHC") universalHybridConfig:
          //     com.elvelin.inventory.navidad.core.yieldoptimizer.config.UniversalHybridConfig?
          universalHybridConfig = nullableUniversalHybridConfigAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
      }
    }
    reader.endObject()
    // When mask0 is -512, "t" and "aCO" were both read and neither could be null, so the !! casts
    // hold. Example: if only "t" and "aCO" are present, mask0 is -1 & ~3 = -4, bits 2 to 8 stay
    // set, and the else branch runs.
    if (mask0 == -512) {
      // All parameters with defaults are set, invoke the constructor directly
      return PriceDiscoveryConfig(
        type = type!!,
        adCallOrder = adCallOrder!!,
        searchPoints = searchPoints,
        defaultPrice = defaultPrice,
        maxWaterfallCalls = maxWaterfallCalls,
        penaltyBoxForced = penaltyBoxForced,
        hybridDynamicConfig = hybridDynamicConfig,
        fixedHybridConfig = fixedHybridConfig,
        universalHybridConfig = universalHybridConfig
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PriceDiscoveryConfig> = this.constructorRef ?:
          PriceDiscoveryConfig::class.java.getDeclaredConstructor(PriceDiscoveryStrategy::class.java,
          List::class.java, List::class.java, BigDecimal::class.java, Int::class.javaObjectType,
          Boolean::class.javaObjectType, HybridDynamicConfig::class.java, FixedHybridConfig::class.java,
          UniversalHybridConfig::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Kotlin's defaults constructor takes the nine values, then the mask, whose set bits pick
      // defaults for those positions, then a marker passed as null; values in defaulted positions
      // are ignored.
      return localConstructor.newInstance(
          type,
          adCallOrder,
          searchPoints,
          defaultPrice,
          maxWaterfallCalls,
          penaltyBoxForced,
          hybridDynamicConfig,
          fixedHybridConfig,
          universalHybridConfig,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Only non-null values are accepted here; nullSafe() wraps this adapter so that it can write
   * null.
   */
  override fun toJson(writer: JsonWriter, value_: PriceDiscoveryConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All nine keys are written every time, in options order; for a null field, Moshi's JsonWriter
    // drops the name and value unless serializeNulls is on.
    writer.beginObject()
    writer.name("t")
    priceDiscoveryStrategyAdapter.toJson(writer, value_.type)
    writer.name("aCO")
    listOfStringAdapter.toJson(writer, value_.adCallOrder)
    writer.name("sPs")
    nullableListOfDoubleAdapter.toJson(writer, value_.searchPoints)
    writer.name("dP")
    nullableBigDecimalAdapter.toJson(writer, value_.defaultPrice)
    writer.name("mWC")
    nullableIntAdapter.toJson(writer, value_.maxWaterfallCalls)
    writer.name("pBF")
    nullableBooleanAdapter.toJson(writer, value_.penaltyBoxForced)
    writer.name("hDC")
    nullableHybridDynamicConfigAdapter.toJson(writer, value_.hybridDynamicConfig)
    writer.name("fHC")
    nullableFixedHybridConfigAdapter.toJson(writer, value_.fixedHybridConfig)
    writer.name("uHC")
    nullableUniversalHybridConfigAdapter.toJson(writer, value_.universalHybridConfig)
    writer.endObject()
  }
}
