/*
 * Stand-in for the business SDK's (com.relax.game, not served) base of its response beans.
 */
package com.relax.game.data.bean;

import java.io.Serializable;

public class BaseData implements Serializable {
}
