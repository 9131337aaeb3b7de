/*
 * Fixed data for the emoji picker: page sizing values and two arrays. EMOJI_PIC holds drawable
 * resource IDs and EMOJI_WORD holds bracketed text codes. Both arrays hold 113 entries, so one
 * index is valid in both. The resource IDs come from the generated R class, and the picture array
 * is filled when the interface is first initialized.
 */
package com.im.kernel.comment;

import com.zalnelia.app.R;

public interface ChatEmojiConstants {

    /**
     * 单个表情页面容纳的数量
     */
    int EMOJIPAGESIZE = 21;

    /**
     * 最后一个表情页面容纳的数量
     */
    int EMOJILASTPAGESIZE = 14;

    /**
     * 表情页的个数
     */
    int EMOJIPAGECOUNT = 5;

    int EMOJIWORDMAXCOUNT = 3;
    /**
     * Drawables emoji_001 through emoji_113, in order. The array reference is final but its
     * elements are not, so a write to any slot is seen by every reader.
     */
    Integer[] EMOJI_PIC = {
            R.drawable.emoji_001, R.drawable.emoji_002, R.drawable.emoji_003, R.drawable.emoji_004,
            R.drawable.emoji_005, R.drawable.emoji_006, R.drawable.emoji_007, R.drawable.emoji_008,
            R.drawable.emoji_009, R.drawable.emoji_010, R.drawable.emoji_011, R.drawable.emoji_012,
            R.drawable.emoji_013, R.drawable.emoji_014, R.drawable.emoji_015, R.drawable.emoji_016,
            R.drawable.emoji_017, R.drawable.emoji_018, R.drawable.emoji_019, R.drawable.emoji_020,
            R.drawable.emoji_021, R.drawable.emoji_022, R.drawable.emoji_023, R.drawable.emoji_024,
            R.drawable.emoji_025, R.drawable.emoji_026, R.drawable.emoji_027, R.drawable.emoji_028,
            R.drawable.emoji_029, R.drawable.emoji_030, R.drawable.emoji_031, R.drawable.emoji_032,
            R.drawable.emoji_033, R.drawable.emoji_034, R.drawable.emoji_035, R.drawable.emoji_036,
            R.drawable.emoji_037, R.drawable.emoji_038, R.drawable.emoji_039, R.drawable.emoji_040,
            R.drawable.emoji_041, R.drawable.emoji_042, R.drawable.emoji_043, R.drawable.emoji_044,
            R.drawable.emoji_045, R.drawable.emoji_046, R.drawable.emoji_047, R.drawable.emoji_048,
            R.drawable.emoji_049, R.drawable.emoji_050, R.drawable.emoji_051, R.drawable.emoji_052,
            R.drawable.emoji_053, R.drawable.emoji_054, R.drawable.emoji_055, R.drawable.emoji_056,
            R.drawable.emoji_057, R.drawable.emoji_058, R.drawable.emoji_059, R.drawable.emoji_060,
            R.drawable.emoji_061, R.drawable.emoji_062, R.drawable.emoji_063, R.drawable.emoji_064,
            R.drawable.emoji_065, R.drawable.emoji_066, R.drawable.emoji_067, R.drawable.emoji_068,
            R.drawable.emoji_069, R.drawable.emoji_070, R.drawable.emoji_071, R.drawable.emoji_072,
            R.drawable.emoji_073, R.drawable.emoji_074, R.drawable.emoji_075, R.drawable.emoji_076,
            R.drawable.emoji_077, R.drawable.emoji_078, R.drawable.emoji_079, R.drawable.emoji_080,
            R.drawable.emoji_081, R.drawable.emoji_082, R.drawable.emoji_083, R.drawable.emoji_084,
            R.drawable.emoji_085, R.drawable.emoji_086, R.drawable.emoji_087, R.drawable.emoji_088,
            R.drawable.emoji_089, R.drawable.emoji_090, R.drawable.emoji_091, R.drawable.emoji_092,
            R.drawable.emoji_093, R.drawable.emoji_094, R.drawable.emoji_095, R.drawable.emoji_096,
            R.drawable.emoji_097, R.drawable.emoji_098, R.drawable.emoji_099, R.drawable.emoji_100,
            R.drawable.emoji_101, R.drawable.emoji_102, R.drawable.emoji_103, R.drawable.emoji_104,
            R.drawable.emoji_105, R.drawable.emoji_106, R.drawable.emoji_107, R.drawable.emoji_108,
            R.drawable.emoji_109, R.drawable.emoji_110, R.drawable.emoji_111, R.drawable.emoji_112,
            R.drawable.emoji_113
            
    };
    /**
     * Entry i sits in the same position as drawable i in EMOJI_PIC; for example, index 0 is "[微笑]"
     * beside emoji_001. Each code includes its square brackets and has one to four characters
     * inside them, as "[刀]" and "[圣诞老人]". Some codes use ASCII letters or digits, such as "[666]",
     * "[NO]" and "[OK]".
     */
    String[] EMOJI_WORD = {
            "[微笑]", "[撇嘴]", "[色]", "[冷]",
            "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
            "[睡]", "[大哭]", "[尴尬]", "[发怒]",
            "[调皮]", "[呲牙]", "[惊讶]", "[难过]",
            "[酷]", "[青蛙]", "[抓狂]", "[吐]",
            "[偷笑]", "[愉快]", "[说谎]", "[傲慢]",
            "[生病]", "[困]", "[惊恐]", "[流汗]",
            "[打喷嚏]", "[悠闲]", "[奋斗]", "[咒骂]",
            "[疑问]", "[嘘]", "[晕]", "[疯了]",
            "[哀]", "[骷髅]", "[敲打]", "[再见]",
            "[666]", "[举双手]", "[鼓掌]", "[捂脸]",
            "[坏笑]", "[摊手]", "[孕妇]", "[举重]", "[工作]",
            "[汇报]",
            "[看手机]", "[三口之家]", "[亲亲]", "[吓]",
            "[可怜]", "[菜刀]", "[西瓜]", "[啤酒]",
            "[篮球]", "[乒乓]", "[咖啡]", "[饭]", "[猪头]",
            "[玫瑰]", "[凋谢]", "[嘴唇]", "[爱心]", "[心碎]",
            "[蛋糕]", "[闪电]", "[炸弹]", "[刀]", "[足球]",
            "[瓢虫]",
            "[便便]", "[月亮]", "[太阳]", "[礼物]", "[干杯]",
            "[强]",
            "[弱]", "[祈祷]", "[胜利]", "[奖牌]", "[小意思]",
            "[拳头]", "[满分]", "[爱你]", "[NO]", "[OK]",
            "[爱情]", "[拉手]", "[婚纱]", "[鲸鱼]", "[飞机]",
            "[轮船]",
            "[三轮]", "[地铁]", "[出租车]", "[巴士]", "[庆祝]",
            "[电话]", "[下雨]", "[下雪]", "[圣诞老人]", "[雪人]",
            "[晴转多云]", "[洞]", "[爆米花]", "[中国]", "[小鸡]",
            "[猪鼻]","[红包]"
    };
}
