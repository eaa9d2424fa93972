/*
 * Holds integer constants in three nested classes: b and a_2 are flat lists of named values, and c
 * groups values into arrays alongside index constants. Every value in c's arrays that begins with
 * 0x7f04 equals one of the a_2 constants, so an array entry can be matched to its a_2 name by
 * value. Each index constant in c gives a position in the array whose name is its prefix, so it
 * only has meaning against that array.
 */
package android.support.a;

public final class a {

    /**
     * Every value here shares the upper half 0x7f09 and no two are equal, so each name can be told
     * apart by its value alone.
     */
    public static final class b {
        public static final int action_container = 0x7f090010;
        public static final int action_divider = 0x7f090012;
        public static final int action_image = 0x7f090013;
        public static final int action_text = 0x7f090019;
        public static final int actions = 0x7f09001a;
        public static final int async = 0x7f09002f;
        public static final int blocking = 0x7f090035;
        public static final int chronometer = 0x7f090049;
        public static final int forever = 0x7f090092;
        public static final int icon = 0x7f0900a6;
        public static final int icon_group = 0x7f0900a7;
        public static final int info = 0x7f0900ab;
        public static final int italic = 0x7f0900ad;
        public static final int line1 = 0x7f0900b4;
        public static final int line3 = 0x7f0900b5;
        public static final int normal = 0x7f0900cd;
        public static final int notification_background = 0x7f0900ce;
        public static final int notification_main_column = 0x7f0900cf;
        public static final int notification_main_column_container = 0x7f0900d0;
        public static final int right_icon = 0x7f0900e8;
        public static final int right_side = 0x7f0900e9;
        public static final int tag_transition_group = 0x7f090128;
        public static final int tag_unhandled_key_event_manager = 0x7f090129;
        public static final int tag_unhandled_key_listeners = 0x7f09012a;
        public static final int text = 0x7f09012b;
        public static final int text2 = 0x7f09012d;
        public static final int time = 0x7f09013b;
        public static final int title = 0x7f09013c;

    }

    /**
     * Each array lists its values in ascending numeric order. The index constants are sorted by
     * name rather than by position, so their values jump around.
     */
    public static final class c {
        public static final int[] ColorStateListItem = {
            0x010101a5, 0x0101031f, 0x7f04002f
        };
        /**
         * Worked example: ColorStateListItem[2] is 0x7f04002f, the same value as a_2.alpha.
         * Indices 0 and 1 hold the two entries outside the 0x7f04 range.
         */
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;

        public static final int[] FontFamily = {
            0x7f0400f7, 0x7f0400f8, 0x7f0400f9, 0x7f0400fa,
            0x7f0400fb, 0x7f0400fc
        };
        /**
         * Indices 0 to 4 hold the 0x0101 entries whose index names carry android_, and indices 5
         * to 9 hold values that also appear in a_2. For example, FontFamilyFont_ttcIndex = 9 picks
         * 0x7f04023e, which equals a_2.ttcIndex.
         */
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f0400f5, 0x7f0400fd, 0x7f0400fe,
            0x7f0400ff, 0x7f04023e
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * FontFamily's six indices run 0 to 5 in the same order as its array. So FontFamily[0],
         * 0x7f0400f7, equals a_2.fontProviderAuthority, and FontFamily[5], 0x7f0400fc, equals
         * a_2.fontProviderQuery.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * All twelve entries lie in the 0x0101 range, so none of them appears in a_2. Each
         * GradientColor_ index below is distinct and falls within 0 to 11.
         */
        public static final int[] GradientColor = {
            0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
            0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
            0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        public static final int[] GradientColorItem = {
            0x010101a5, 0x01010514
        };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
    }

    /**
     * Each of these twelve values appears in exactly one array of c: alpha in ColorStateListItem,
     * the six fontProvider values in FontFamily, and the other five in FontFamilyFont.
     */
    public static final class a_2 {
        public static final int alpha = 0x7f04002f;

        public static final int font = 0x7f0400f5;
        public static final int fontProviderAuthority = 0x7f0400f7;
        public static final int fontProviderCerts = 0x7f0400f8;
        public static final int fontProviderFetchStrategy = 0x7f0400f9;
        public static final int fontProviderFetchTimeout = 0x7f0400fa;
        public static final int fontProviderPackage = 0x7f0400fb;
        public static final int fontProviderQuery = 0x7f0400fc;
        public static final int fontStyle = 0x7f0400fd;
        public static final int fontVariationSettings = 0x7f0400fe;
        public static final int fontWeight = 0x7f0400ff;
        public static final int ttcIndex = 0x7f04023e;

    }
}
