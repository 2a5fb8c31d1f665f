package com.valmezo.itmooc.itmoocandroid.common.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji and pictographic symbols (arrows, dingbats, shapes) from typed or pasted text.
 * Letters (Chinese included), digits, punctuation, math symbols and letter-like signs such as
 * ℃ or ° pass unchanged.
 */
public class EmojiExcludeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        int i = start;
        while (i < end) {
            int cp = Character.codePointAt(source, i);
            int len = Character.charCount(cp);
            if (isEmoji(cp)) {
                if (kept == null) {
                    kept = new StringBuilder(end - start);
                    kept.append(source, start, i);
                }
            } else if (kept != null) {
                kept.append(source, i, i + len);
            }
            i += len;
        }
        // null keeps the input as typed.
        return kept == null ? null : kept;
    }

    private static boolean isEmoji(int cp) {
        int type = Character.getType(cp);
        if (Character.isSupplementaryCodePoint(cp)) {
            // 表情、国旗字母、肤色修饰符
            return type == Character.OTHER_SYMBOL || type == Character.MODIFIER_SYMBOL;
        }
        if (type == Character.OTHER_SYMBOL
                && ((cp >= 0x2190 && cp <= 0x2BFF) // 箭头、杂项符号、装饰符号（☀ ✂ ★ 等）
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299)) {
            return true;
        }
        return cp == 0x200D              // 零宽连接符
                || cp == 0x20E3          // 键帽组合符
                || cp == 0xFE0E || cp == 0xFE0F  // 变体选择符
                || (cp >= 0xE0020 && cp <= 0xE007F); // 标签字符
    }
}
