/*
 * Plain stand-in for the speech recognition SDK, which no registry serves: an error code and its
 * message.
 */
package cn.gardario.common;

public class USCError {
	public final int code;
	public final String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "USCError [code=" + code + ", msg=" + msg + "]";
	}
}
