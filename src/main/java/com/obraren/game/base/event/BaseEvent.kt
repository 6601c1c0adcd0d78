package com.obraren.game.base.event

/**
 * An app event on EventBus: what happened, and its value.
 */
class BaseEvent(val what: Int, val value: Int)
