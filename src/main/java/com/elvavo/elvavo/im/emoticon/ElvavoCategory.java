/*
 * Supplies the app's own emoji set to the vanniktech emoji library through EmojiCategory, with
 * each bracketed text code such as "[happy]" tied to one drawable. toCharCodes turns each code
 * into an int array of its characters, and the library's Emoji takes that array as the text it
 * stands for. getEmojis hands back the one static array, and getIcon names the drawable that
 * stands for the whole category. The subclasses reuse toCharCodes to build their own arrays. They
 * override getEmojis but keep this getIcon.
 */
package com.elvavo.elvavo.im.emoticon;

import com.welvetra.wispiapp.R;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

public class ElvavoCategory implements EmojiCategory {

    /**
     * One shared array built once per class load. ElvavoHiddenCategory reuses the code "[sick]"
     * with a different drawable, so the same text appears in two categories.
     */
    private static final Emoji[] emojis = new Emoji[] {
            new Emoji(toCharCodes("[happy]"), R.drawable.emoji_happy),
            new Emoji(toCharCodes("[laughing]"), R.drawable.emoji_laughing),
            new Emoji(toCharCodes("[rolling_on_the_floor]"), R.drawable.emoji_rolling_on_the_floor),
            new Emoji(toCharCodes("[tears_of_joy]"), R.drawable.emoji_tears_of_joy),
            new Emoji(toCharCodes("[daydreaming]"), R.drawable.emoji_daydreaming),
            new Emoji(toCharCodes("[big_grin]"), R.drawable.emoji_big_grin),
            new Emoji(toCharCodes("[fake_smile]"), R.drawable.emoji_fake_smile),
            new Emoji(toCharCodes("[tongue]"), R.drawable.emoji_tongue),
            new Emoji(toCharCodes("[sad]"), R.drawable.emoji_sad),
            new Emoji(toCharCodes("[crying]"), R.drawable.emoji_crying),
            new Emoji(toCharCodes("[disappointed]"), R.drawable.emoji_disappointed),
            new Emoji(toCharCodes("[upset]"), R.drawable.emoji_upset),
            new Emoji(toCharCodes("[shocked]"), R.drawable.emoji_shocked),
            new Emoji(toCharCodes("[scared]"), R.drawable.emoji_scared),
            new Emoji(toCharCodes("[wink]"), R.drawable.emoji_wink),
            new Emoji(toCharCodes("[smirk]"), R.drawable.emoji_smirk),
            new Emoji(toCharCodes("[heart_eyes]"), R.drawable.emoji_heart_eyes),
            new Emoji(toCharCodes("[kissing_heart]"), R.drawable.emoji_kissing_heart),
            new Emoji(toCharCodes("[hurt]"), R.drawable.emoji_hurt),
            new Emoji(toCharCodes("[broken_heart]"), R.drawable.emoji_broken_heart),
            new Emoji(toCharCodes("[rage]"), R.drawable.emoji_rage),
            new Emoji(toCharCodes("[angry]"), R.drawable.emoji_angry),
            new Emoji(toCharCodes("[exhausted]"), R.drawable.emoji_exhausted),
            new Emoji(toCharCodes("[batting_eyelashes]"), R.drawable.emoji_batting_eyelashes),
            new Emoji(toCharCodes("[wink_grin]"), R.drawable.emoji_wink_grin),
            new Emoji(toCharCodes("[dollar_eyes]"), R.drawable.emoji_dollar_eyes),
            new Emoji(toCharCodes("[are_you_kidding_me]"), R.drawable.emoji_are_you_kidding_me),
            new Emoji(toCharCodes("[confused]"), R.drawable.emoji_confused),
            new Emoji(toCharCodes("[astonished]"), R.drawable.emoji_astonished),
            new Emoji(toCharCodes("[dizzy]"), R.drawable.emoji_dizzy),
            new Emoji(toCharCodes("[confounded]"), R.drawable.emoji_confounded),
            new Emoji(toCharCodes("[clown]"), R.drawable.emoji_clown),
            new Emoji(toCharCodes("[punched]"), R.drawable.emoji_punched),
            new Emoji(toCharCodes("[rash]"), R.drawable.emoji_rash),
            new Emoji(toCharCodes("[sick]"), R.drawable.emoji_sick),
            new Emoji(toCharCodes("[sick_dead]"), R.drawable.emoji_sick_dead),
            new Emoji(toCharCodes("[sick_getting_better]"), R.drawable.emoji_sick_getting_better),
            new Emoji(toCharCodes("[pressure]"), R.drawable.emoji_pressure),
            new Emoji(toCharCodes("[unamused_face]"), R.drawable.emoji_unamused_face),
            new Emoji(toCharCodes("[relief]"), R.drawable.emoji_relief),
            new Emoji(toCharCodes("[joy]"), R.drawable.emoji_joy),
            new Emoji(toCharCodes("[lovely_kiss]"), R.drawable.emoji_lovely_kiss),
            new Emoji(toCharCodes("[headache]"), R.drawable.emoji_headache),
            new Emoji(toCharCodes("[headache_2]"), R.drawable.emoji_headache_2),
            new Emoji(toCharCodes("[dollar_eyes_2]"), R.drawable.emoji_dollar_eyes_2),
            new Emoji(toCharCodes("[confused_2]"), R.drawable.emoji_confused_2),
            new Emoji(toCharCodes("[whistle]"), R.drawable.emoji_whistle),
            new Emoji(toCharCodes("[evil]"), R.drawable.emoji_evil),
            new Emoji(toCharCodes("[sleepy]"), R.drawable.emoji_sleepy),
            new Emoji(toCharCodes("[angel]"), R.drawable.emoji_angel),
            new Emoji(toCharCodes("[rogue]"), R.drawable.emoji_rogue),
            new Emoji(toCharCodes("[deliciously_happy]"), R.drawable.emoji_deliciously_happy),
            new Emoji(toCharCodes("[stuck_out_tongue]"), R.drawable.emoji_stuck_out_tongue),
    };

    @Override
    public Emoji[] getEmojis() {
        // Returns the same array instance on every call, so a write into it by any caller is seen
        // by all later callers.
        return emojis;
    }

    @Override
    public int getIcon() {
        // Reuses the first emoji's drawable, so the category and the "[happy]" emoji share one
        // image.
        return R.drawable.emoji_happy;
    }

    /**
     * Protected and static so that the static array initializers here and in subclasses can call
     * it before any instance exists.
     */
    protected static int[] toCharCodes(String string) {
        // One int per UTF-16 char, so the array length equals the string length. For example,
        // "[wink]" gives six values: 91, 119, 105, 110, 107, 93. A character outside the Basic
        // Multilingual Plane would come out as two separate surrogate values rather than one code
        // point. Every code shown here is plain ASCII, so that case never arises for them. An
        // empty string yields an empty array.
        int int_array[] = new int[string.length()];
        for (int i = 0; i < string.length(); i++) {
            int_array[i] = string.charAt(i);
        }

        return int_array;
    }
}
