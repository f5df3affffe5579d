/*
 * Mutable static endpoints for the chat service; HTTPManager reads HTTP_BASE on every request, so
 * reassigning it affects only later calls.
 */
package com.alveza.im.config;

public class Constants {
    public static boolean DEV_MODE = false;

    // 聊天服务器 (socket)
    public static String CHAT_HOST = "app.backend.example";
    public static int CHAT_PORT = 3014;

    // 聊天 HTTP 接口
    public static String HTTP_BASE = "https://app.backend.example";
}
