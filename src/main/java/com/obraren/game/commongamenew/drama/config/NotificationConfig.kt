/*
 * A single mutable, process-wide flag that starts as true on each launch.
 */
package com.obraren.game.commongamenew.drama.config

object NotificationConfig {
    /** Whether a launch from a notification offers the red packet. */
    var CLICK_NOTICE_SHOW_RED_PACKET_VALUE = true
}
