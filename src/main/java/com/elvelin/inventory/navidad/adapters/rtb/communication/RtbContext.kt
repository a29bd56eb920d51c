package com.elvelin.inventory.navidad.adapters.rtb.communication

/**
 * Real-time-bidding context of one request. No bidder is integrated, so it carries nothing.
 */
class RtbContext
