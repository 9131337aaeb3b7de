package com.im.kernel.comment;

import com.solvivo.app.resources.AppResources;

/**
 * Emoji table. EMOJI_PIC and EMOJI_WORD are parallel arrays: the drawable at index i is shown for
 * the text code at index i. Both hold 113 entries, and adding, removing or reordering one without
 * the other shifts every later pairing.
 */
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
     * Drawable ids in order emoji_001 to emoji_113, so index i holds emoji number i+1. The final
     * reference is constant, but any code can still overwrite an element of this shared array.
     */
    Integer[] EMOJI_PIC = {
            AppResources.EmojiDrawables.emoji_001, AppResources.EmojiDrawables.emoji_002, AppResources.EmojiDrawables.emoji_003, AppResources.EmojiDrawables.emoji_004,
            AppResources.EmojiDrawables.emoji_005, AppResources.EmojiDrawables.emoji_006, AppResources.EmojiDrawables.emoji_007, AppResources.EmojiDrawables.emoji_008,
            AppResources.EmojiDrawables.emoji_009, AppResources.EmojiDrawables.emoji_010, AppResources.EmojiDrawables.emoji_011, AppResources.EmojiDrawables.emoji_012,
            AppResources.EmojiDrawables.emoji_013, AppResources.EmojiDrawables.emoji_014, AppResources.EmojiDrawables.emoji_015, AppResources.EmojiDrawables.emoji_016,
            AppResources.EmojiDrawables.emoji_017, AppResources.EmojiDrawables.emoji_018, AppResources.EmojiDrawables.emoji_019, AppResources.EmojiDrawables.emoji_020,
            AppResources.EmojiDrawables.emoji_021, AppResources.EmojiDrawables.emoji_022, AppResources.EmojiDrawables.emoji_023, AppResources.EmojiDrawables.emoji_024,
            AppResources.EmojiDrawables.emoji_025, AppResources.EmojiDrawables.emoji_026, AppResources.EmojiDrawables.emoji_027, AppResources.EmojiDrawables.emoji_028,
            AppResources.EmojiDrawables.emoji_029, AppResources.EmojiDrawables.emoji_030, AppResources.EmojiDrawables.emoji_031, AppResources.EmojiDrawables.emoji_032,
            AppResources.EmojiDrawables.emoji_033, AppResources.EmojiDrawables.emoji_034, AppResources.EmojiDrawables.emoji_035, AppResources.EmojiDrawables.emoji_036,
            AppResources.EmojiDrawables.emoji_037, AppResources.EmojiDrawables.emoji_038, AppResources.EmojiDrawables.emoji_039, AppResources.EmojiDrawables.emoji_040,
            AppResources.EmojiDrawables.emoji_041, AppResources.EmojiDrawables.emoji_042, AppResources.EmojiDrawables.emoji_043, AppResources.EmojiDrawables.emoji_044,
            AppResources.EmojiDrawables.emoji_045, AppResources.EmojiDrawables.emoji_046, AppResources.EmojiDrawables.emoji_047, AppResources.EmojiDrawables.emoji_048,
            AppResources.EmojiDrawables.emoji_049, AppResources.EmojiDrawables.emoji_050, AppResources.EmojiDrawables.emoji_051, AppResources.EmojiDrawables.emoji_052,
            AppResources.EmojiDrawables.emoji_053, AppResources.EmojiDrawables.emoji_054, AppResources.EmojiDrawables.emoji_055, AppResources.EmojiDrawables.emoji_056,
            AppResources.EmojiDrawables.emoji_057, AppResources.EmojiDrawables.emoji_058, AppResources.EmojiDrawables.emoji_059, AppResources.EmojiDrawables.emoji_060,
            AppResources.EmojiDrawables.emoji_061, AppResources.EmojiDrawables.emoji_062, AppResources.EmojiDrawables.emoji_063, AppResources.EmojiDrawables.emoji_064,
            AppResources.EmojiDrawables.emoji_065, AppResources.EmojiDrawables.emoji_066, AppResources.EmojiDrawables.emoji_067, AppResources.EmojiDrawables.emoji_068,
            AppResources.EmojiDrawables.emoji_069, AppResources.EmojiDrawables.emoji_070, AppResources.EmojiDrawables.emoji_071, AppResources.EmojiDrawables.emoji_072,
            AppResources.EmojiDrawables.emoji_073, AppResources.EmojiDrawables.emoji_074, AppResources.EmojiDrawables.emoji_075, AppResources.EmojiDrawables.emoji_076,
            AppResources.EmojiDrawables.emoji_077, AppResources.EmojiDrawables.emoji_078, AppResources.EmojiDrawables.emoji_079, AppResources.EmojiDrawables.emoji_080,
            AppResources.EmojiDrawables.emoji_081, AppResources.EmojiDrawables.emoji_082, AppResources.EmojiDrawables.emoji_083, AppResources.EmojiDrawables.emoji_084,
            AppResources.EmojiDrawables.emoji_085, AppResources.EmojiDrawables.emoji_086, AppResources.EmojiDrawables.emoji_087, AppResources.EmojiDrawables.emoji_088,
            AppResources.EmojiDrawables.emoji_089, AppResources.EmojiDrawables.emoji_090, AppResources.EmojiDrawables.emoji_091, AppResources.EmojiDrawables.emoji_092,
            AppResources.EmojiDrawables.emoji_093, AppResources.EmojiDrawables.emoji_094, AppResources.EmojiDrawables.emoji_095, AppResources.EmojiDrawables.emoji_096,
            AppResources.EmojiDrawables.emoji_097, AppResources.EmojiDrawables.emoji_098, AppResources.EmojiDrawables.emoji_099, AppResources.EmojiDrawables.emoji_100,
            AppResources.EmojiDrawables.emoji_101, AppResources.EmojiDrawables.emoji_102, AppResources.EmojiDrawables.emoji_103, AppResources.EmojiDrawables.emoji_104,
            AppResources.EmojiDrawables.emoji_105, AppResources.EmojiDrawables.emoji_106, AppResources.EmojiDrawables.emoji_107, AppResources.EmojiDrawables.emoji_108,
            AppResources.EmojiDrawables.emoji_109, AppResources.EmojiDrawables.emoji_110, AppResources.EmojiDrawables.emoji_111, AppResources.EmojiDrawables.emoji_112,
            AppResources.EmojiDrawables.emoji_113
            
    };
    /**
     * Each code is the full bracketed text. Example: index 0 "[微笑]" pairs with emoji_001, index 49
     * "[汇报]" with emoji_050, and index 112 "[红包]" with emoji_113. The rows below have uneven
     * lengths, so an index must be counted entry by entry, not read off the row layout. Codes must
     * stay unique, because two equal codes would map one text to two pictures. Some codes, such as
     * "[圣诞老人]", are longer inside the brackets than EMOJIWORDMAXCOUNT.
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
