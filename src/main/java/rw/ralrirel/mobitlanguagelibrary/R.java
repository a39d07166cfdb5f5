package rw.ralrirel.mobitlanguagelibrary;

public final class R {
	public static final class drawable {
		public static final int ic_burundi_flag = 0x7f0800b6;
		public static final int ic_france_flag = 0x7f0800c9;
		public static final int ic_rwanda_flag = 0x7f080163;
		public static final int ic_tanzania_flag = 0x7f080169;
		public static final int ic_united_kingdom_flag = 0x7f080172;
		public static final int language_selector_en = 0x7f080183;
		public static final int language_selector_fr = 0x7f080184;
		public static final int language_selector_rn = 0x7f080185;
		public static final int language_selector_rw = 0x7f080186;
		public static final int language_selector_sw = 0x7f080187;
	}
	public static final class string {
		public static final int app_language = 0x7f100021;
		public static final int language = 0x7f1000a5;
		public static final int language_en = 0x7f1000a6;
		public static final int language_en_iso = 0x7f1000a7;
		public static final int language_fr = 0x7f1000a8;
		public static final int language_fr_iso = 0x7f1000a9;
		public static final int language_key = 0x7f1000aa;
		public static final int language_rn = 0x7f1000ab;
		public static final int language_rn_iso = 0x7f1000ac;
		public static final int language_rw = 0x7f1000ad;
		public static final int language_rw_iso = 0x7f1000ae;
		public static final int language_sw = 0x7f1000af;
		public static final int language_sw_iso = 0x7f1000b0;
		public static final int mobile_language_app_name = 0x7f1000ba;
	}
}
