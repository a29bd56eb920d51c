/*
 * Drives each price discovery through next and update with a fake context and an in-memory
 * persistence store, and checks the call and price it picks after fills and no-fills. The
 * map-backed store outlives the instances in a test. Building a new discovery with the same ad
 * unit shows what state was persisted, and clearState shows that it is removed.
 */
package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridDynamicPriceDiscovery.ColdModeBehavior
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridFixedPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridUniversalPriceDiscovery
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import java.math.BigDecimal
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PriceDiscoveryTest {
    private val persisted = HashMap<String, String>()
    private val store = PriceDiscoveryStateStore(object : PersistenceService {
        override fun getString(key: String) = persisted[key]
        override fun putString(key: String, value: String) { persisted[key] = value }
        override fun remove(key: String) { persisted.remove(key) }
    })

    /** Offers [calls] in order; the "random" call is the first. */
    private class Ctx(var calls: List<AdCall>, var active: Boolean = true) : PriceDiscoveryContext {
        // active false stands for no active calls, which the dynamic test uses as its cold case.
        override fun anyActiveCalls() = active
        override val highestCachedPrice: BigDecimal? = null
        override fun availableAdCalls() = calls
        override fun getRandomAdCall() = calls.firstOrNull()
    }

    private fun call(id: String, ext: AdCallInputExt? = null) = AdCall(id, AdCallType.Dynamic, 10.seconds, 60.seconds, ext)
    private fun bd(v: String) = BigDecimal(v)
    /**
     * Compares plain strings with trailing zeros stripped, so 2.00 and 2 both read as 2; if next
     * returns null, the !! fails the test.
     */
    private fun PriceDiscovery.pick(ctx: PriceDiscoveryContext, floor: String = "0") =
        next(ctx, bd(floor))!!.let { (c, p) -> c.id to p.stripTrailingZeros().toPlainString() }

    @Test
    fun genericFixedWalksOrderAtEachFloorAndRestartsOnFill() {
        // The walk order is b then a; a's floor is 2 and b's is 1.
        val pd = GenericFixedPriceDiscovery(listOf("b", "a"), mapOf("a" to bd("2"), "b" to bd("1")))
        val ctx = Ctx(listOf(call("a"), call("b")))
        assertEquals("b" to "1.5", pd.pick(ctx, "1.5")) // never below the request floor
        // After b, the walk moves to a and then wraps back to b.
        assertEquals("a" to "2", pd.pick(ctx))
        assertEquals("b" to "1", pd.pick(ctx))
        pd.update("b", bd("1"), AdCallResult.Fill(null)) // back to the top
        assertEquals("b" to "1", pd.pick(ctx))
        ctx.calls = listOf(call("a")) // b busy: skipped
        assertEquals("a" to "2", pd.pick(ctx))
    }

    @Test
    fun genericDynamicStepsDownOnNoFillRestartsOnFillAndPersistsPerAdUnit() {
        val pd = GenericDynamicPriceDiscovery(listOf(0.5, 1.0), bd("2"), "unit", store)
        val ctx = Ctx(listOf(call("a")))
        // The base price 2 times the last point 1.0 gives 2; a no-fill steps down to 0.5 × 2 = 1.
        assertEquals("a" to "2", pd.pick(ctx))
        pd.update("a", bd("2"), AdCallResult.NoFill)
        assertEquals("a" to "1", pd.pick(ctx))
        assertEquals("a" to "2", pd.pick(ctx)) // wraps to the last point
        // A fill at 3 becomes the new base, so cold picks 0.5 × 3 = 1.5 and active picks 1.0 × 3 =
        // 3.
        pd.update("a", bd("2"), AdCallResult.Fill(bd("3")))
        assertEquals("a" to "1.5", pd.pick(Ctx(listOf(call("a")), active = false))) // cold: first point
        assertEquals("a" to "3", pd.pick(ctx))
        // A fill far under the request is not informative: it does not move the price.
        pd.update("a", bd("3"), AdCallResult.Fill(bd("1")))
        // A new instance for the same unit reads the stored base 3; another unit starts from 1.0 ×
        // 2.
        val restored = GenericDynamicPriceDiscovery(listOf(0.5, 1.0), bd("2"), "unit", store)
        assertEquals("a" to "3", restored.pick(ctx))
        assertEquals("a" to "2", GenericDynamicPriceDiscovery(listOf(1.0), bd("2"), "other", store).pick(ctx))
        restored.clearState()
        assertEquals("a" to "2", GenericDynamicPriceDiscovery(listOf(0.5, 1.0), bd("2"), "unit", store).pick(ctx))
    }

    @Test
    fun penaltyBoxCountsNonInformativeFillsAndForcedStaysActive() {
        // 8 of 10 is informative and 7.99 of 10 is not, so the cut lies at 0.8 of the request; a
        // fill with no price counts as informative.
        assertTrue(PenaltyBox.isInformative(bd("10"), bd("8")))
        assertFalse(PenaltyBox.isInformative(bd("10"), bd("7.99")))
        assertTrue(PenaltyBox.isInformative(bd("10"), null))
        assertTrue(PenaltyBox(forced = true).isActive())
        val box = PenaltyBox(forced = false)
        assertFalse(box.isActive())
        // One non-informative fill followed by PENALTY_RECORDS - 1 no-fills keeps the box active.
        // One more record makes it inactive, with the bad fill PENALTY_RECORDS + 1 records back.
        box.record(bd("10"), AdCallResult.Fill(bd("1")))
        repeat(PenaltyBox.PENALTY_RECORDS - 1) { box.record(bd("10"), AdCallResult.NoFill) }
        assertTrue(box.isActive())
        box.record(bd("10"), AdCallResult.NoFill)
        assertFalse(box.isActive())
    }

    @Test
    fun adMobWrapperAttachesCeilingFromWaterfallPoints() {
        val points = AdCallInputExt.AdMob(listOf("1", "2", "4", "8").map(::bd))
        fun ceil(price: String) = AdMobDynamicPriceDiscovery(GenericFixedPriceDiscovery(emptyList(), mapOf("a" to bd(price))), 2)
            .next(Ctx(listOf(call("a", points))), BigDecimal.ZERO)!!.first.outputExt
        assertEquals(AdCallOutputExt.AdMob(bd("6")), ceil("1.5"))
        assertEquals(AdCallOutputExt.AdMob(bd("9.6")), ceil("4"))
        assertNull(ceil("8"))
    }

    /**
     * One fill ends exploration (fillsToSwitch 1), and emaAlpha 0.5 weights the old and new price
     * equally.
     */
    private fun hybrid(unit: String = "unit", floors: List<Double> = emptyList(), learningRate: Double = 0.0) =
        HybridDynamicPriceDiscovery(
            ColdModeBehavior.NORMAL, price = 1.0, emaAlpha = 0.5, adjustment = 1.0, explorationFloors = floors,
            safeFloorPercent = 0.0, fillsToSwitch = 1, targetFillRates = listOf(0.5), learningRate = learningRate,
            priorStrength = 0.0, outlierZThreshold = null, adUnitId = unit, stateStore = store,
        )

    @Test
    fun hybridDynamicExploresThenFollowsEmaAndPersistsPerAdUnit() {
        val ctx = Ctx(listOf(call("a")))
        val pd = hybrid(floors = listOf(3.0))
        assertEquals("a" to "3", pd.pick(ctx))
        pd.update("a", bd("3"), AdCallResult.Fill(null)) // ema 1 -> 2, exploration over
        // 0.5 × 1 + 0.5 × 3 = 2 is the price once exploration is over.
        assertEquals("a" to "2", pd.pick(ctx))
        assertEquals("a" to "2", hybrid(floors = listOf(3.0)).pick(ctx))
        // Another ad unit has no stored state, so it starts exploring at 3.
        assertEquals("a" to "3", hybrid("other", listOf(3.0)).pick(ctx))
        pd.clearState()
        assertEquals("a" to "3", hybrid(floors = listOf(3.0)).pick(ctx))
    }

    @Test
    fun hybridDynamicLowersPriceWhenFillRateIsUnderTarget() {
        val pd = hybrid(learningRate = 1.0)
        pd.update("a", bd("1"), AdCallResult.NoFill) // rate 0 < 0.5: multiplier x0.5
        // The base price 1.0 times 0.5 gives 0.5.
        assertEquals("a" to "0.5", pd.pick(Ctx(listOf(call("a")))))
    }

    @Test
    fun hybridFixedSnapsToNearestNetworkFloor() {
        val floors = mapOf("a" to bd("1.1"), "b" to bd("0.8"))
        val ctx = Ctx(listOf(call("b"), call("a")))
        // The hybrid price is 1.0. With 15%, a at 1.1 is close enough and the price snaps to it;
        // with 5%, no floor is close enough, so the first call b goes at 1.
        assertEquals("a" to "1.1", HybridFixedPriceDiscovery(hybrid(), 0.15, floors).pick(ctx))
        assertEquals("b" to "1", HybridFixedPriceDiscovery(hybrid(), 0.05, floors).pick(ctx))
    }

    @Test
    fun hybridUniversalSearchesLowerFloorsAfterNoFill() {
        val floors = mapOf("a" to bd("0.9"), "b" to bd("0.7"), "c" to bd("0.5"))
        val pd = HybridUniversalPriceDiscovery(hybrid(), 0.0, 0.4, 2, floors)
        val ctx = Ctx(listOf(call("a"), call("b"), call("c")))
        // Starts with a at the hybrid price 1; after the no-fill it tries the lower floors of a
        // and then b, the two steps that depth 2 allows.
        assertEquals("a" to "1", pd.pick(ctx))
        pd.update("a", bd("1"), AdCallResult.NoFill)
        assertEquals("a" to "0.9", pd.pick(ctx))
        assertEquals("b" to "0.7", pd.pick(ctx))
        assertEquals("a" to "1", pd.pick(ctx)) // depth used up
    }
}
