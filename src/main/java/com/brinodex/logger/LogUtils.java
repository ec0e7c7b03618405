/*
 * Static logging calls at debug, verbose, info, warning and error levels, each with a tag-only and
 * a tag-plus-message overload; every body is empty, so calls have no effect.
 */
package com.brinodex.logger;

public class LogUtils {

	public static void LOGD(String tag) {
	}

	public static void LOGD(String tag, String msg) {
	}

	public static void LOGV(String tag) {
	}

	public static void LOGV(String tag, String msg) {
	}

	public static void LOGI(String tag) {
	}

	public static void LOGI(String tag, String msg) {
	}

	public static void LOGW(String tag) {
	}

	public static void LOGW(String tag, String msg) {
	}

	public static void LOGE(String tag) {
	}

	public static void LOGE(String tag, String msg) {
	}

}
