/*
 * Plain stand-in for the speech recognition SDK, which no registry serves: turns an end code into
 * its error, or null for 0.
 */
package cn.gardario.pro;

import cn.gardario.common.USCError;

public class h_2 {
	public static final int NETWORK_ERROR = -10001;

	public static USCError d(int code) {
		if (code == 0) {
			return null;
		}
		if (code == NETWORK_ERROR) {
			return new USCError(code, "服务器通讯错误");
		}
		return new USCError(code, "识别错误");
	}
}
