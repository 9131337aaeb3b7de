/*
 * Holds one name prepared for pinyin matching: the original text, its acronym, a per-character
 * pinyin array and the length of the joined spelling. The three-argument constructor builds the
 * array itself, one slot per char of the text. The two-argument constructor stores only the text
 * and the flag, leaving spell and acronym null and the length 0.
 */
package com.im.core.manager.search.filter;

import android.text.TextUtils;

import com.im.core.utils.IMStringUtils;

public class CNIndex {

    /**
     * 中文
     */
    String chinese;
    /**
     * 首字母
     */
    String acronym;
    /**
     * 拼音
     */
    String spell[];
    /**
     * 拼音字符串连接之后的总长度
     */
    int spellTotalLength;
    /**
     * 是否使用拼音来搜索
     */
    boolean indexWithSpell = false;

    public CNIndex(String chinese, boolean indexWithSpell) {
        this.chinese = chinese;
        this.indexWithSpell = indexWithSpell;
    }

    public CNIndex(String chinese, String acronym, String spellJoint) {

        this.chinese = chinese;
        this.indexWithSpell = true;

        if (!TextUtils.isEmpty(chinese)) {
            char[] chArray = chinese.toCharArray();
            spell = new String[chArray.length];
            for (int i = 0; i < chArray.length; i++) {
                String pinYin = IMStringUtils.getCharacterPinyin(chArray[i]);
                // Characters without pinyin, such as digits or Latin letters, stand for themselves
                // so each slot still lines up with one char.
                if (pinYin == null) {
                    // 不是中文字符
                    pinYin = String.valueOf(chArray[i]);
                }

                spell[i] = pinYin;
            }
        }
        this.acronym = acronym;
        // The length comes from the passed joined spelling, not from spell, and stays 0 when that
        // string is empty or null.
        if (!TextUtils.isEmpty(spellJoint)) {
            spellTotalLength = spellJoint.length();
        }
    }

    public boolean isIndexWithSpell() {
        return indexWithSpell;
    }

    public String getChinese() {
        return chinese;
    }

    public String getAcronym() {
        return acronym;
    }

    public String[] getSpell() {
        return spell;
    }

    public int getSpellTotalLength() {
        return spellTotalLength;
    }
}
