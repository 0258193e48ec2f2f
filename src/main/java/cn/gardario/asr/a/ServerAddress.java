/*
 * Maps a language name (english, cantonese, oral, or anything else, which gets the default) to a
 * fixed host:port string, then builds an a from it. getServerInfo splits that string at its single
 * colon and passes index 0 as the host and index 1 parsed as an int (80) to b. The same language
 * test then picks a fixed address and port 80 to pass to a.
 */
package cn.gardario.asr.a;

public class ServerAddress {
	public static String ENGLISH_SERVER = "v_eng.hivoice.cn:80";
	public static String CANTONESE_SERVER = "v_cnt.hivoice.cn:80";
	public static String DEFAULT_SERVER = "v.hivoice.cn:80";
	public static String ORAL_SERVER = "eval.hivoice.cn:80";

	private String getServer(String language) {
		if (language.equals("english")) {
			return ENGLISH_SERVER;
		} else if (language.equals("cantonese")) {
			return CANTONESE_SERVER;
		} else if (language.equals("oral")) {
			return ORAL_SERVER;
		} else {
			return DEFAULT_SERVER;
		}
	}

	public a getServerInfo(String language) {
		a info = new a();
		String[] server = this.getServer(language).split(":");
		info.b(server[0]);
		info.b(Integer.parseInt(server[1]));
		if (language.equals("english")) {
			info.a("117.121.55.43");
			info.a(80);
		} else if (language.equals("cantonese")) {
			info.a("117.121.55.41");
			info.a(80);
		} else if (language.equals("oral")) {
			info.a("140.207.193.59");
			info.a(80);
		} else {
			info.a("117.121.55.35");
			info.a(80);
		}
		return info;
	}
}
