package com.elvelin.inventory.navidad.adapters.rtb.communication

/**
 * Handles real-time-bidding win/loss notifications. No bidder is integrated, so there is nothing
 * to notify.
 */
class RtbNotificationHandler
