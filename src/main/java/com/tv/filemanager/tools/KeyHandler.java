package com.tv.filemanager.tools;

/**
 * <li>Key事件响应顶级接口INTF
 *
 */
public interface KeyHandler {
}
