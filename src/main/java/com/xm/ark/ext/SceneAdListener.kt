package com.xm.ark.ext

import com.xm.ark.adcore.core.IAdListener2

/**
 * 事件监听器
 */
interface SceneAdListener : IAdListener2 {
}
