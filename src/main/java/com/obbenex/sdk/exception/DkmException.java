package com.obbenex.sdk.exception;

/**
 * SDK 异常 (DKMPlatform.initSDK 声明抛出)
 */
public class DkmException extends Exception {
}
