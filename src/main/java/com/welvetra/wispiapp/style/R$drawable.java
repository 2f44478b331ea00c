/*
 * Holds one public static final int per drawable image. Each is a compile-time constant whose
 * literal is the Android resource ID for that name; there are no methods, no instance state and
 * nothing computed at run time. Every literal has 0x7f as its top byte and 0x08 as its next byte,
 * so the values differ only in their low 16 bits. Those bits rise strictly in declaration order
 * from 0x02c5 to 0x0a2d, by one between neighbours except one step from 0x0412 to 0x0544. No
 * constructor is declared, so Java supplies a public no-argument one, but an instance carries
 * nothing because every field is static.
 */
package com.welvetra.wispiapp.style;

// Generated drawable resource constants, which map emoji image names to their resource IDs.
public final class R$drawable {
    /**
     * Worked split of this ID: 0x7f0802c5 is 2131231429 in decimal. Shifting right 24 bits gives
     * 0x7f (127), bits 16 to 23 give 0x08, and the low 16 bits give 0x02c5 (709), the smallest
     * entry index in the class. Because 0x7f is below 0x80 the sign bit is clear, so this and
     * every other literal here is a positive int that compares the same whether read as signed or
     * unsigned.
     */
    public static final int emoji_ios_1f1f9_1f1e9 = 0x7f0802c5;  // 🇹🇩
    /**
     * Within the opening run each value is the previous one plus 1, so its Nth constant holds
     * 0x7f0802c5 + (N − 1). For example, the 10th constant, emoji_ios_1f1f9_1f1f4, holds
     * 0x7f0802c5 + 9 = 0x7f0802ce.
     */
    public static final int emoji_ios_1f1f9_1f1eb = 0x7f0802c6;  // 🇹🇫
    /**
     * A static final int with a constant initializer is a compile-time constant, so classes that
     * name this field get the literal copied into their own class files, and reading it does not
     * load or initialize R$drawable. A changed literal here therefore only reaches classes that
     * are recompiled against it.
     */
    public static final int emoji_ios_1f1f9_1f1ec = 0x7f0802c7;  // 🇹🇬
    /**
     * None of these literals is 0, the value Android reserves as the null resource ID, so 0 stays
     * free as a "no drawable" marker in any int that holds one of these constants.
     */
    public static final int emoji_ios_1f1f9_1f1ed = 0x7f0802c8;  // 🇹🇭
    public static final int emoji_ios_1f1f9_1f1ef = 0x7f0802c9;  // 🇹🇯
    public static final int emoji_ios_1f1f9_1f1f0 = 0x7f0802ca;  // 🇹🇰
    public static final int emoji_ios_1f1f9_1f1f1 = 0x7f0802cb;  // 🇹🇱
    public static final int emoji_ios_1f1f9_1f1f2 = 0x7f0802cc;  // 🇹🇲
    public static final int emoji_ios_1f1f9_1f1f3 = 0x7f0802cd;  // 🇹🇳
    public static final int emoji_ios_1f1f9_1f1f4 = 0x7f0802ce;  // 🇹🇴
    public static final int emoji_ios_1f1f9_1f1f7 = 0x7f0802cf;  // 🇹🇷
    public static final int emoji_ios_1f1f9_1f1f9 = 0x7f0802d0;  // 🇹🇹
    public static final int emoji_ios_1f1f9_1f1fb = 0x7f0802d1;  // 🇹🇻
    public static final int emoji_ios_1f1f9_1f1fc = 0x7f0802d2;  // 🇹🇼
    public static final int emoji_ios_1f1f9_1f1ff = 0x7f0802d3;  // 🇹🇿
    /**
     * The name prefix changes here from emoji_ios_1f1f9 to emoji_ios_1f1fa, and the value simply
     * goes from 0x02d3 to 0x02d4. In this class the value tracks declaration position rather than
     * any digit in the name.
     */
    public static final int emoji_ios_1f1fa_1f1e6 = 0x7f0802d4;  // 🇺🇦
    public static final int emoji_ios_1f1fa_1f1ec = 0x7f0802d5;  // 🇺🇬
    public static final int emoji_ios_1f1fa_1f1f2 = 0x7f0802d6;  // 🇺🇲
    public static final int emoji_ios_1f1fa_1f1fe = 0x7f0802d7;  // 🇺🇾
    public static final int emoji_ios_1f1fa_1f1ff = 0x7f0802d8;  // 🇺🇿
    public static final int emoji_ios_1f1fb_1f1e6 = 0x7f0802d9;  // 🇻🇦
    public static final int emoji_ios_1f1fb_1f1e8 = 0x7f0802da;  // 🇻🇨
    public static final int emoji_ios_1f1fb_1f1ea = 0x7f0802db;  // 🇻🇪
    public static final int emoji_ios_1f1fb_1f1ec = 0x7f0802dc;  // 🇻🇬
    public static final int emoji_ios_1f1fb_1f1ee = 0x7f0802dd;  // 🇻🇮
    public static final int emoji_ios_1f1fb_1f1f3 = 0x7f0802de;  // 🇻🇳
    public static final int emoji_ios_1f1fb_1f1fa = 0x7f0802df;  // 🇻🇺
    public static final int emoji_ios_1f1fc_1f1eb = 0x7f0802e0;  // 🇼🇫
    public static final int emoji_ios_1f1fc_1f1f8 = 0x7f0802e1;  // 🇼🇸
    public static final int emoji_ios_1f1fd_1f1f0 = 0x7f0802e2;  // 🇽🇰
    public static final int emoji_ios_1f1fe_1f1ea = 0x7f0802e3;  // 🇾🇪
    public static final int emoji_ios_1f1fe_1f1f9 = 0x7f0802e4;  // 🇾🇹
    public static final int emoji_ios_1f1ff_1f1e6 = 0x7f0802e5;  // 🇿🇦
    public static final int emoji_ios_1f1ff_1f1f2 = 0x7f0802e6;  // 🇿🇲
    public static final int emoji_ios_1f1ff_1f1fc = 0x7f0802e7;  // 🇿🇼
    /**
     * Order follows the characters of the name, not the number of segments. emoji_ios_1f1ff_1f1fc
     * precedes emoji_ios_1f201 because the third hex digit is '1' against '2', so this one-segment
     * name lands after a long run of two-segment names and takes the next value, 0x02e8.
     */
    public static final int emoji_ios_1f201 = 0x7f0802e8;  // 🈁
    public static final int emoji_ios_1f202 = 0x7f0802e9;  // 🈂
    public static final int emoji_ios_1f21a = 0x7f0802ea;  // 🈚
    public static final int emoji_ios_1f22f = 0x7f0802eb;  // 🈯
    public static final int emoji_ios_1f232 = 0x7f0802ec;  // 🈲
    public static final int emoji_ios_1f233 = 0x7f0802ed;  // 🈳
    public static final int emoji_ios_1f234 = 0x7f0802ee;  // 🈴
    public static final int emoji_ios_1f235 = 0x7f0802ef;  // 🈵
    public static final int emoji_ios_1f236 = 0x7f0802f0;  // 🈶
    public static final int emoji_ios_1f237 = 0x7f0802f1;  // 🈷
    public static final int emoji_ios_1f238 = 0x7f0802f2;  // 🈸
    public static final int emoji_ios_1f239 = 0x7f0802f3;  // 🈹
    public static final int emoji_ios_1f23a = 0x7f0802f4;  // 🈺
    public static final int emoji_ios_1f250 = 0x7f0802f5;  // 🉐
    public static final int emoji_ios_1f251 = 0x7f0802f6;  // 🉑
    public static final int emoji_ios_1f300 = 0x7f0802f7;  // 🌀
    public static final int emoji_ios_1f301 = 0x7f0802f8;  // 🌁
    public static final int emoji_ios_1f302 = 0x7f0802f9;  // 🌂
    public static final int emoji_ios_1f303 = 0x7f0802fa;  // 🌃
    public static final int emoji_ios_1f304 = 0x7f0802fb;  // 🌄
    public static final int emoji_ios_1f305 = 0x7f0802fc;  // 🌅
    public static final int emoji_ios_1f306 = 0x7f0802fd;  // 🌆
    public static final int emoji_ios_1f307 = 0x7f0802fe;  // 🌇
    public static final int emoji_ios_1f308 = 0x7f0802ff;  // 🌈
    /**
     * The low byte wraps here from 0xff on the constant above to 0x00, and the carry turns 0x02
     * into 0x03 in the upper byte of the entry index. This is 767 followed by 768, an ordinary
     * count with no break and no change to the 0x7f08 prefix.
     */
    public static final int emoji_ios_1f309 = 0x7f080300;  // 🌉
    /**
     * After …1f309 comes …1f30a rather than …1f310, because lowercase hex letters sort after
     * digits. The value still advances by exactly one, from 0x0300 to 0x0301.
     */
    public static final int emoji_ios_1f30a = 0x7f080301;  // 🌊
    public static final int emoji_ios_1f30b = 0x7f080302;  // 🌋
    public static final int emoji_ios_1f30c = 0x7f080303;  // 🌌
    public static final int emoji_ios_1f30d = 0x7f080304;  // 🌍
    public static final int emoji_ios_1f30e = 0x7f080305;  // 🌎
    public static final int emoji_ios_1f30f = 0x7f080306;  // 🌏
    public static final int emoji_ios_1f310 = 0x7f080307;  // 🌐
    public static final int emoji_ios_1f311 = 0x7f080308;  // 🌑
    public static final int emoji_ios_1f312 = 0x7f080309;  // 🌒
    public static final int emoji_ios_1f313 = 0x7f08030a;  // 🌓
    public static final int emoji_ios_1f314 = 0x7f08030b;  // 🌔
    public static final int emoji_ios_1f315 = 0x7f08030c;  // 🌕
    public static final int emoji_ios_1f316 = 0x7f08030d;  // 🌖
    public static final int emoji_ios_1f317 = 0x7f08030e;  // 🌗
    public static final int emoji_ios_1f318 = 0x7f08030f;  // 🌘
    public static final int emoji_ios_1f319 = 0x7f080310;  // 🌙
    public static final int emoji_ios_1f31a = 0x7f080311;  // 🌚
    public static final int emoji_ios_1f31b = 0x7f080312;  // 🌛
    public static final int emoji_ios_1f31c = 0x7f080313;  // 🌜
    public static final int emoji_ios_1f31d = 0x7f080314;  // 🌝
    public static final int emoji_ios_1f31e = 0x7f080315;  // 🌞
    public static final int emoji_ios_1f31f = 0x7f080316;  // 🌟
    public static final int emoji_ios_1f320 = 0x7f080317;  // 🌠
    /**
     * The name goes from …1f321 to …1f324 while the value only moves from 0x0318 to 0x0319. The
     * entry index counts declared constants rather than following the characters of the name, so
     * no arithmetic on a name predicts its ID; code must use the constant itself.
     */
    public static final int emoji_ios_1f321 = 0x7f080318;  // 🌡
    public static final int emoji_ios_1f324 = 0x7f080319;  // 🌤
    public static final int emoji_ios_1f325 = 0x7f08031a;  // 🌥
    public static final int emoji_ios_1f326 = 0x7f08031b;  // 🌦
    public static final int emoji_ios_1f327 = 0x7f08031c;  // 🌧
    public static final int emoji_ios_1f328 = 0x7f08031d;  // 🌨
    public static final int emoji_ios_1f329 = 0x7f08031e;  // 🌩
    public static final int emoji_ios_1f32a = 0x7f08031f;  // 🌪
    public static final int emoji_ios_1f32b = 0x7f080320;  // 🌫
    public static final int emoji_ios_1f32c = 0x7f080321;  // 🌬
    public static final int emoji_ios_1f32d = 0x7f080322;  // 🌭
    public static final int emoji_ios_1f32e = 0x7f080323;  // 🌮
    public static final int emoji_ios_1f32f = 0x7f080324;  // 🌯
    public static final int emoji_ios_1f330 = 0x7f080325;  // 🌰
    public static final int emoji_ios_1f331 = 0x7f080326;  // 🌱
    public static final int emoji_ios_1f332 = 0x7f080327;  // 🌲
    public static final int emoji_ios_1f333 = 0x7f080328;  // 🌳
    public static final int emoji_ios_1f334 = 0x7f080329;  // 🌴
    public static final int emoji_ios_1f335 = 0x7f08032a;  // 🌵
    public static final int emoji_ios_1f336 = 0x7f08032b;  // 🌶
    public static final int emoji_ios_1f337 = 0x7f08032c;  // 🌷
    public static final int emoji_ios_1f338 = 0x7f08032d;  // 🌸
    public static final int emoji_ios_1f339 = 0x7f08032e;  // 🌹
    public static final int emoji_ios_1f33a = 0x7f08032f;  // 🌺
    public static final int emoji_ios_1f33b = 0x7f080330;  // 🌻
    public static final int emoji_ios_1f33c = 0x7f080331;  // 🌼
    public static final int emoji_ios_1f33d = 0x7f080332;  // 🌽
    public static final int emoji_ios_1f33e = 0x7f080333;  // 🌾
    public static final int emoji_ios_1f33f = 0x7f080334;  // 🌿
    public static final int emoji_ios_1f340 = 0x7f080335;  // 🍀
    public static final int emoji_ios_1f341 = 0x7f080336;  // 🍁
    public static final int emoji_ios_1f342 = 0x7f080337;  // 🍂
    public static final int emoji_ios_1f343 = 0x7f080338;  // 🍃
    public static final int emoji_ios_1f344 = 0x7f080339;  // 🍄
    public static final int emoji_ios_1f345 = 0x7f08033a;  // 🍅
    public static final int emoji_ios_1f346 = 0x7f08033b;  // 🍆
    public static final int emoji_ios_1f347 = 0x7f08033c;  // 🍇
    public static final int emoji_ios_1f348 = 0x7f08033d;  // 🍈
    public static final int emoji_ios_1f349 = 0x7f08033e;  // 🍉
    public static final int emoji_ios_1f34a = 0x7f08033f;  // 🍊
    public static final int emoji_ios_1f34b = 0x7f080340;  // 🍋
    public static final int emoji_ios_1f34c = 0x7f080341;  // 🍌
    public static final int emoji_ios_1f34d = 0x7f080342;  // 🍍
    public static final int emoji_ios_1f34e = 0x7f080343;  // 🍎
    public static final int emoji_ios_1f34f = 0x7f080344;  // 🍏
    public static final int emoji_ios_1f350 = 0x7f080345;  // 🍐
    public static final int emoji_ios_1f351 = 0x7f080346;  // 🍑
    public static final int emoji_ios_1f352 = 0x7f080347;  // 🍒
    public static final int emoji_ios_1f353 = 0x7f080348;  // 🍓
    public static final int emoji_ios_1f354 = 0x7f080349;  // 🍔
    public static final int emoji_ios_1f355 = 0x7f08034a;  // 🍕
    public static final int emoji_ios_1f356 = 0x7f08034b;  // 🍖
    public static final int emoji_ios_1f357 = 0x7f08034c;  // 🍗
    public static final int emoji_ios_1f358 = 0x7f08034d;  // 🍘
    public static final int emoji_ios_1f359 = 0x7f08034e;  // 🍙
    public static final int emoji_ios_1f35a = 0x7f08034f;  // 🍚
    public static final int emoji_ios_1f35b = 0x7f080350;  // 🍛
    public static final int emoji_ios_1f35c = 0x7f080351;  // 🍜
    public static final int emoji_ios_1f35d = 0x7f080352;  // 🍝
    public static final int emoji_ios_1f35e = 0x7f080353;  // 🍞
    public static final int emoji_ios_1f35f = 0x7f080354;  // 🍟
    public static final int emoji_ios_1f360 = 0x7f080355;  // 🍠
    public static final int emoji_ios_1f361 = 0x7f080356;  // 🍡
    public static final int emoji_ios_1f362 = 0x7f080357;  // 🍢
    public static final int emoji_ios_1f363 = 0x7f080358;  // 🍣
    public static final int emoji_ios_1f364 = 0x7f080359;  // 🍤
    public static final int emoji_ios_1f365 = 0x7f08035a;  // 🍥
    public static final int emoji_ios_1f366 = 0x7f08035b;  // 🍦
    public static final int emoji_ios_1f367 = 0x7f08035c;  // 🍧
    public static final int emoji_ios_1f368 = 0x7f08035d;  // 🍨
    public static final int emoji_ios_1f369 = 0x7f08035e;  // 🍩
    public static final int emoji_ios_1f36a = 0x7f08035f;  // 🍪
    public static final int emoji_ios_1f36b = 0x7f080360;  // 🍫
    public static final int emoji_ios_1f36c = 0x7f080361;  // 🍬
    public static final int emoji_ios_1f36d = 0x7f080362;  // 🍭
    public static final int emoji_ios_1f36e = 0x7f080363;  // 🍮
    public static final int emoji_ios_1f36f = 0x7f080364;  // 🍯
    public static final int emoji_ios_1f370 = 0x7f080365;  // 🍰
    public static final int emoji_ios_1f371 = 0x7f080366;  // 🍱
    public static final int emoji_ios_1f372 = 0x7f080367;  // 🍲
    public static final int emoji_ios_1f373 = 0x7f080368;  // 🍳
    public static final int emoji_ios_1f374 = 0x7f080369;  // 🍴
    public static final int emoji_ios_1f375 = 0x7f08036a;  // 🍵
    public static final int emoji_ios_1f376 = 0x7f08036b;  // 🍶
    public static final int emoji_ios_1f377 = 0x7f08036c;  // 🍷
    public static final int emoji_ios_1f378 = 0x7f08036d;  // 🍸
    public static final int emoji_ios_1f379 = 0x7f08036e;  // 🍹
    public static final int emoji_ios_1f37a = 0x7f08036f;  // 🍺
    public static final int emoji_ios_1f37b = 0x7f080370;  // 🍻
    public static final int emoji_ios_1f37c = 0x7f080371;  // 🍼
    public static final int emoji_ios_1f37d = 0x7f080372;  // 🍽
    public static final int emoji_ios_1f37e = 0x7f080373;  // 🍾
    public static final int emoji_ios_1f37f = 0x7f080374;  // 🍿
    public static final int emoji_ios_1f380 = 0x7f080375;  // 🎀
    public static final int emoji_ios_1f381 = 0x7f080376;  // 🎁
    public static final int emoji_ios_1f382 = 0x7f080377;  // 🎂
    public static final int emoji_ios_1f383 = 0x7f080378;  // 🎃
    public static final int emoji_ios_1f384 = 0x7f080379;  // 🎄
    public static final int emoji_ios_1f385 = 0x7f08037a;  // 🎅
    /**
     * A name that extends a shorter one sorts straight after it, because a prefix comes before any
     * longer string that begins with it. emoji_ios_1f385 is therefore followed by its five
     * emoji_ios_1f385_… names at 0x037b through 0x037f, and only then by emoji_ios_1f386 at
     * 0x0380.
     */
    public static final int emoji_ios_1f385_1f3fb = 0x7f08037b;  // 🎅🏻
    public static final int emoji_ios_1f385_1f3fc = 0x7f08037c;  // 🎅🏼
    public static final int emoji_ios_1f385_1f3fd = 0x7f08037d;  // 🎅🏽
    public static final int emoji_ios_1f385_1f3fe = 0x7f08037e;  // 🎅🏾
    public static final int emoji_ios_1f385_1f3ff = 0x7f08037f;  // 🎅🏿
    public static final int emoji_ios_1f386 = 0x7f080380;  // 🎆
    public static final int emoji_ios_1f387 = 0x7f080381;  // 🎇
    public static final int emoji_ios_1f388 = 0x7f080382;  // 🎈
    public static final int emoji_ios_1f389 = 0x7f080383;  // 🎉
    public static final int emoji_ios_1f38a = 0x7f080384;  // 🎊
    public static final int emoji_ios_1f38b = 0x7f080385;  // 🎋
    public static final int emoji_ios_1f38c = 0x7f080386;  // 🎌
    public static final int emoji_ios_1f38d = 0x7f080387;  // 🎍
    public static final int emoji_ios_1f38e = 0x7f080388;  // 🎎
    public static final int emoji_ios_1f38f = 0x7f080389;  // 🎏
    public static final int emoji_ios_1f390 = 0x7f08038a;  // 🎐
    public static final int emoji_ios_1f391 = 0x7f08038b;  // 🎑
    public static final int emoji_ios_1f392 = 0x7f08038c;  // 🎒
    public static final int emoji_ios_1f393 = 0x7f08038d;  // 🎓
    public static final int emoji_ios_1f396 = 0x7f08038e;  // 🎖
    public static final int emoji_ios_1f397 = 0x7f08038f;  // 🎗
    public static final int emoji_ios_1f399 = 0x7f080390;  // 🎙
    public static final int emoji_ios_1f39a = 0x7f080391;  // 🎚
    public static final int emoji_ios_1f39b = 0x7f080392;  // 🎛
    public static final int emoji_ios_1f39e = 0x7f080393;  // 🎞
    public static final int emoji_ios_1f39f = 0x7f080394;  // 🎟
    public static final int emoji_ios_1f3a0 = 0x7f080395;  // 🎠
    public static final int emoji_ios_1f3a1 = 0x7f080396;  // 🎡
    public static final int emoji_ios_1f3a2 = 0x7f080397;  // 🎢
    public static final int emoji_ios_1f3a3 = 0x7f080398;  // 🎣
    public static final int emoji_ios_1f3a4 = 0x7f080399;  // 🎤
    public static final int emoji_ios_1f3a5 = 0x7f08039a;  // 🎥
    public static final int emoji_ios_1f3a6 = 0x7f08039b;  // 🎦
    public static final int emoji_ios_1f3a7 = 0x7f08039c;  // 🎧
    public static final int emoji_ios_1f3a8 = 0x7f08039d;  // 🎨
    public static final int emoji_ios_1f3a9 = 0x7f08039e;  // 🎩
    public static final int emoji_ios_1f3aa = 0x7f08039f;  // 🎪
    public static final int emoji_ios_1f3ab = 0x7f0803a0;  // 🎫
    public static final int emoji_ios_1f3ac = 0x7f0803a1;  // 🎬
    public static final int emoji_ios_1f3ad = 0x7f0803a2;  // 🎭
    public static final int emoji_ios_1f3ae = 0x7f0803a3;  // 🎮
    public static final int emoji_ios_1f3af = 0x7f0803a4;  // 🎯
    public static final int emoji_ios_1f3b0 = 0x7f0803a5;  // 🎰
    public static final int emoji_ios_1f3b1 = 0x7f0803a6;  // 🎱
    public static final int emoji_ios_1f3b2 = 0x7f0803a7;  // 🎲
    public static final int emoji_ios_1f3b3 = 0x7f0803a8;  // 🎳
    public static final int emoji_ios_1f3b4 = 0x7f0803a9;  // 🎴
    public static final int emoji_ios_1f3b5 = 0x7f0803aa;  // 🎵
    public static final int emoji_ios_1f3b6 = 0x7f0803ab;  // 🎶
    public static final int emoji_ios_1f3b7 = 0x7f0803ac;  // 🎷
    public static final int emoji_ios_1f3b8 = 0x7f0803ad;  // 🎸
    public static final int emoji_ios_1f3b9 = 0x7f0803ae;  // 🎹
    public static final int emoji_ios_1f3ba = 0x7f0803af;  // 🎺
    public static final int emoji_ios_1f3bb = 0x7f0803b0;  // 🎻
    public static final int emoji_ios_1f3bc = 0x7f0803b1;  // 🎼
    public static final int emoji_ios_1f3bd = 0x7f0803b2;  // 🎽
    public static final int emoji_ios_1f3be = 0x7f0803b3;  // 🎾
    public static final int emoji_ios_1f3bf = 0x7f0803b4;  // 🎿
    public static final int emoji_ios_1f3c0 = 0x7f0803b5;  // 🏀
    public static final int emoji_ios_1f3c1 = 0x7f0803b6;  // 🏁
    public static final int emoji_ios_1f3c2 = 0x7f0803b7;  // 🏂
    public static final int emoji_ios_1f3c3 = 0x7f0803b8;  // 🏃
    public static final int emoji_ios_1f3c3_1f3fb = 0x7f0803b9;  // 🏃🏻
    /**
     * The _200d_2640_fe0f extension of a name sits directly after that name and before the next
     * …_1f3fc name, by the same prefix rule. Each such pair takes two consecutive indices, here
     * 0x03b9 and 0x03ba.
     */
    public static final int emoji_ios_1f3c3_1f3fb_200d_2640_fe0f = 0x7f0803ba;  // 🏃🏻‍♀️
    public static final int emoji_ios_1f3c3_1f3fc = 0x7f0803bb;  // 🏃🏼
    public static final int emoji_ios_1f3c3_1f3fc_200d_2640_fe0f = 0x7f0803bc;  // 🏃🏼‍♀️
    public static final int emoji_ios_1f3c3_1f3fd = 0x7f0803bd;  // 🏃🏽
    public static final int emoji_ios_1f3c3_1f3fd_200d_2640_fe0f = 0x7f0803be;  // 🏃🏽‍♀️
    public static final int emoji_ios_1f3c3_1f3fe = 0x7f0803bf;  // 🏃🏾
    public static final int emoji_ios_1f3c3_1f3fe_200d_2640_fe0f = 0x7f0803c0;  // 🏃🏾‍♀️
    public static final int emoji_ios_1f3c3_1f3ff = 0x7f0803c1;  // 🏃🏿
    public static final int emoji_ios_1f3c3_1f3ff_200d_2640_fe0f = 0x7f0803c2;  // 🏃🏿‍♀️
    /**
     * This name is shorter, yet it comes after every emoji_ios_1f3c3_1f3f… name because its second
     * segment starts with '2' and theirs with '1'. That makes it the last of the emoji_ios_1f3c3
     * group at 0x03c3, just ahead of emoji_ios_1f3c4 at 0x03c4.
     */
    public static final int emoji_ios_1f3c3_200d_2640_fe0f = 0x7f0803c3;  // 🏃‍♀️
    public static final int emoji_ios_1f3c4 = 0x7f0803c4;  // 🏄
    public static final int emoji_ios_1f3c4_1f3fb = 0x7f0803c5;  // 🏄🏻
    public static final int emoji_ios_1f3c4_1f3fb_200d_2640_fe0f = 0x7f0803c6;  // 🏄🏻‍♀️
    public static final int emoji_ios_1f3c4_1f3fc = 0x7f0803c7;  // 🏄🏼
    public static final int emoji_ios_1f3c4_1f3fc_200d_2640_fe0f = 0x7f0803c8;  // 🏄🏼‍♀️
    public static final int emoji_ios_1f3c4_1f3fd = 0x7f0803c9;  // 🏄🏽
    public static final int emoji_ios_1f3c4_1f3fd_200d_2640_fe0f = 0x7f0803ca;  // 🏄🏽‍♀️
    public static final int emoji_ios_1f3c4_1f3fe = 0x7f0803cb;  // 🏄🏾
    public static final int emoji_ios_1f3c4_1f3fe_200d_2640_fe0f = 0x7f0803cc;  // 🏄🏾‍♀️
    public static final int emoji_ios_1f3c4_1f3ff = 0x7f0803cd;  // 🏄🏿
    public static final int emoji_ios_1f3c4_1f3ff_200d_2640_fe0f = 0x7f0803ce;  // 🏄🏿‍♀️
    public static final int emoji_ios_1f3c4_200d_2640_fe0f = 0x7f0803cf;  // 🏄‍♀️
    public static final int emoji_ios_1f3c5 = 0x7f0803d0;  // 🏅
    public static final int emoji_ios_1f3c6 = 0x7f0803d1;  // 🏆
    public static final int emoji_ios_1f3c7 = 0x7f0803d2;  // 🏇
    /**
     * Groups differ in size: emoji_ios_1f3c7 has five extended names, while emoji_ios_1f3c4 above
     * has eleven. Since each constant is one more than its predecessor, a group's size fixes the
     * offset of everything after it; here the five take 0x03d3 to 0x03d7.
     */
    public static final int emoji_ios_1f3c7_1f3fb = 0x7f0803d3;  // 🏇🏻
    public static final int emoji_ios_1f3c7_1f3fc = 0x7f0803d4;  // 🏇🏼
    public static final int emoji_ios_1f3c7_1f3fd = 0x7f0803d5;  // 🏇🏽
    public static final int emoji_ios_1f3c7_1f3fe = 0x7f0803d6;  // 🏇🏾
    public static final int emoji_ios_1f3c7_1f3ff = 0x7f0803d7;  // 🏇🏿
    public static final int emoji_ios_1f3c8 = 0x7f0803d8;  // 🏈
    public static final int emoji_ios_1f3c9 = 0x7f0803d9;  // 🏉
    public static final int emoji_ios_1f3ca = 0x7f0803da;  // 🏊
    public static final int emoji_ios_1f3ca_1f3fb = 0x7f0803db;  // 🏊🏻
    public static final int emoji_ios_1f3ca_1f3fb_200d_2640_fe0f = 0x7f0803dc;  // 🏊🏻‍♀️
    public static final int emoji_ios_1f3ca_1f3fc = 0x7f0803dd;  // 🏊🏼
    public static final int emoji_ios_1f3ca_1f3fc_200d_2640_fe0f = 0x7f0803de;  // 🏊🏼‍♀️
    public static final int emoji_ios_1f3ca_1f3fd = 0x7f0803df;  // 🏊🏽
    public static final int emoji_ios_1f3ca_1f3fd_200d_2640_fe0f = 0x7f0803e0;  // 🏊🏽‍♀️
    public static final int emoji_ios_1f3ca_1f3fe = 0x7f0803e1;  // 🏊🏾
    public static final int emoji_ios_1f3ca_1f3fe_200d_2640_fe0f = 0x7f0803e2;  // 🏊🏾‍♀️
    public static final int emoji_ios_1f3ca_1f3ff = 0x7f0803e3;  // 🏊🏿
    public static final int emoji_ios_1f3ca_1f3ff_200d_2640_fe0f = 0x7f0803e4;  // 🏊🏿‍♀️
    public static final int emoji_ios_1f3ca_200d_2640_fe0f = 0x7f0803e5;  // 🏊‍♀️
    public static final int emoji_ios_1f3cb = 0x7f0803e6;  // 🏋
    public static final int emoji_ios_1f3cb_1f3fb = 0x7f0803e7;  // 🏋🏻
    public static final int emoji_ios_1f3cb_1f3fb_200d_2640_fe0f = 0x7f0803e8;  // 🏋🏻‍♀️
    public static final int emoji_ios_1f3cb_1f3fc = 0x7f0803e9;  // 🏋🏼
    public static final int emoji_ios_1f3cb_1f3fc_200d_2640_fe0f = 0x7f0803ea;  // 🏋🏼‍♀️
    public static final int emoji_ios_1f3cb_1f3fd = 0x7f0803eb;  // 🏋🏽
    public static final int emoji_ios_1f3cb_1f3fd_200d_2640_fe0f = 0x7f0803ec;  // 🏋🏽‍♀️
    public static final int emoji_ios_1f3cb_1f3fe = 0x7f0803ed;  // 🏋🏾
    public static final int emoji_ios_1f3cb_1f3fe_200d_2640_fe0f = 0x7f0803ee;  // 🏋🏾‍♀️
    public static final int emoji_ios_1f3cb_1f3ff = 0x7f0803ef;  // 🏋🏿
    public static final int emoji_ios_1f3cb_1f3ff_200d_2640_fe0f = 0x7f0803f0;  // 🏋🏿‍♀️
    /**
     * A second segment starting with 'f' sorts after every segment starting with '1'. So
     * emoji_ios_1f3cb_fe0f_200d_2640_fe0f follows the emoji_ios_1f3cb_1f3ff… pair and closes the
     * group at 0x03f1, and emoji_ios_1f3cc opens the next group at 0x03f2.
     */
    public static final int emoji_ios_1f3cb_fe0f_200d_2640_fe0f = 0x7f0803f1;  // 🏋️‍♀️
    public static final int emoji_ios_1f3cc = 0x7f0803f2;  // 🏌
    public static final int emoji_ios_1f3cc_1f3fb = 0x7f0803f3;  // 🏌🏻
    public static final int emoji_ios_1f3cc_1f3fb_200d_2640_fe0f = 0x7f0803f4;  // 🏌🏻‍♀️
    public static final int emoji_ios_1f3cc_1f3fc = 0x7f0803f5;  // 🏌🏼
    public static final int emoji_ios_1f3cc_1f3fc_200d_2640_fe0f = 0x7f0803f6;  // 🏌🏼‍♀️
    public static final int emoji_ios_1f3cc_1f3fd = 0x7f0803f7;  // 🏌🏽
    public static final int emoji_ios_1f3cc_1f3fd_200d_2640_fe0f = 0x7f0803f8;  // 🏌🏽‍♀️
    public static final int emoji_ios_1f3cc_1f3fe = 0x7f0803f9;  // 🏌🏾
    public static final int emoji_ios_1f3cc_1f3fe_200d_2640_fe0f = 0x7f0803fa;  // 🏌🏾‍♀️
    public static final int emoji_ios_1f3cc_1f3ff = 0x7f0803fb;  // 🏌🏿
    public static final int emoji_ios_1f3cc_1f3ff_200d_2640_fe0f = 0x7f0803fc;  // 🏌🏿‍♀️
    public static final int emoji_ios_1f3cc_fe0f_200d_2640_fe0f = 0x7f0803fd;  // 🏌️‍♀️
    /**
     * From here down, single-segment names take one index each with no extended forms between
     * them, continuing from 0x03fd with 0x03fe.
     */
    public static final int emoji_ios_1f3cd = 0x7f0803fe;  // 🏍
    public static final int emoji_ios_1f3ce = 0x7f0803ff;  // 🏎
    public static final int emoji_ios_1f3cf = 0x7f080400;  // 🏏
    public static final int emoji_ios_1f3d0 = 0x7f080401;  // 🏐
    public static final int emoji_ios_1f3d1 = 0x7f080402;  // 🏑
    public static final int emoji_ios_1f3d2 = 0x7f080403;  // 🏒
    public static final int emoji_ios_1f3d3 = 0x7f080404;  // 🏓
    public static final int emoji_ios_1f3d4 = 0x7f080405;  // 🏔
    public static final int emoji_ios_1f3d5 = 0x7f080406;  // 🏕
    public static final int emoji_ios_1f3d6 = 0x7f080407;  // 🏖
    public static final int emoji_ios_1f3d7 = 0x7f080408;  // 🏗
    public static final int emoji_ios_1f3d8 = 0x7f080409;  // 🏘
    public static final int emoji_ios_1f3d9 = 0x7f08040a;  // 🏙
    public static final int emoji_ios_1f3da = 0x7f08040b;  // 🏚
    public static final int emoji_ios_1f3db = 0x7f08040c;  // 🏛
    public static final int emoji_ios_1f3dc = 0x7f08040d;  // 🏜
    public static final int emoji_ios_1f3dd = 0x7f08040e;  // 🏝
    public static final int emoji_ios_1f3de = 0x7f08040f;  // 🏞
    public static final int emoji_ios_1f3df = 0x7f080410;  // 🏟
    public static final int emoji_ios_1f3e0 = 0x7f080411;  // 🏠
    /**
     * This ends the consecutive run that began at 0x02c5: 334 constants, each holding 0x7f0802c5
     * plus its zero-based position. The last is 0x7f0802c5 + 333 = 0x7f080412.
     */
    public static final int emoji_ios_1f3e1 = 0x7f080412;  // 🏡

    // Generated class that maps drawable resource names to their integer resource IDs.
    // These entries are emoji image IDs.

    public static final int emoji_ios_1f468_200d_1f468_200d_1f467_200d_1f467 = 0x7f080544;

    /**
     * The low 16 bits start again at 0x0544 (1348) on the constant above, and this one takes
     * 0x0545. From that constant to the end of the class the values run without a break: 1258
     * constants ending at 0x0a2d (2605).
     */
    public static final int emoji_ios_1f468_200d_1f469_200d_1f466_200d_1f466 = 0x7f080545;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f467 = 0x7f080546;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f467_200d_1f466 = 0x7f080547;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f467_200d_1f467 = 0x7f080548;

    /**
     * Names are compared character by character. …_1f469_200d_1f467_200d_1f467 has '6' as the
     * fourth character of its segment and …_1f4bb has 'b', so the first sorts earlier however many
     * further segments it carries.
     */
    public static final int emoji_ios_1f468_200d_1f4bb = 0x7f080549;

    public static final int emoji_ios_1f468_200d_1f4bc = 0x7f08054a;

    public static final int emoji_ios_1f468_200d_1f527 = 0x7f08054b;

    public static final int emoji_ios_1f468_200d_1f52c = 0x7f08054c;

    public static final int emoji_ios_1f468_200d_1f680 = 0x7f08054d;

    public static final int emoji_ios_1f468_200d_1f692 = 0x7f08054e;

    /**
     * Within the emoji_ios_1f468_200d group, segments starting with '2' follow those starting with
     * '1f'. These _2695_fe0f, _2696_fe0f and _2708_fe0f names therefore take 0x054f to 0x0551,
     * after the _1f692 name at 0x054e.
     */
    public static final int emoji_ios_1f468_200d_2695_fe0f = 0x7f08054f;

    public static final int emoji_ios_1f468_200d_2696_fe0f = 0x7f080550;

    public static final int emoji_ios_1f468_200d_2708_fe0f = 0x7f080551;

    public static final int emoji_ios_1f468_200d_2764_fe0f_200d_1f468 = 0x7f080552;

    public static final int emoji_ios_1f468_200d_2764_fe0f_200d_1f48b_200d_1f468 = 0x7f080553;

    /**
     * A bare emoji_ios_1f469 follows every emoji_ios_1f468… name because its fifth hex digit, '9',
     * is greater than '8'. It opens the emoji_ios_1f469 group, which spans 0x0554 through 0x05c5:
     * 114 consecutive constants.
     */
    public static final int emoji_ios_1f469 = 0x7f080554;

    public static final int emoji_ios_1f469_1f3fb = 0x7f080555;

    /**
     * Each emoji_ios_1f469_1f3fX subgroup has the same shape: the two-segment name, then sixteen
     * names adding _200d and one more segment, in character order. That gives 17 indices per
     * subgroup, so the subgroup starts step by 0x11: 0x0555, 0x0566, 0x0577, 0x0588 and 0x0599.
     */
    public static final int emoji_ios_1f469_1f3fb_200d_1f33e = 0x7f080556;

    public static final int emoji_ios_1f469_1f3fb_200d_1f373 = 0x7f080557;

    public static final int emoji_ios_1f469_1f3fb_200d_1f393 = 0x7f080558;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3a4 = 0x7f080559;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3a8 = 0x7f08055a;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3eb = 0x7f08055b;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3ed = 0x7f08055c;

    public static final int emoji_ios_1f469_1f3fb_200d_1f4bb = 0x7f08055d;

    public static final int emoji_ios_1f469_1f3fb_200d_1f4bc = 0x7f08055e;

    /**
     * Within a subgroup the suffix order is the same each time, so a suffix has the same offset
     * from its subgroup's start. _1f527 is offset 10 here (0x055f − 0x0555) and also in the next
     * subgroup (0x0570 − 0x0566).
     */
    public static final int emoji_ios_1f469_1f3fb_200d_1f527 = 0x7f08055f;

    public static final int emoji_ios_1f469_1f3fb_200d_1f52c = 0x7f080560;

    public static final int emoji_ios_1f469_1f3fb_200d_1f680 = 0x7f080561;

    public static final int emoji_ios_1f469_1f3fb_200d_1f692 = 0x7f080562;

    public static final int emoji_ios_1f469_1f3fb_200d_2695_fe0f = 0x7f080563;

    public static final int emoji_ios_1f469_1f3fb_200d_2696_fe0f = 0x7f080564;

    public static final int emoji_ios_1f469_1f3fb_200d_2708_fe0f = 0x7f080565;

    public static final int emoji_ios_1f469_1f3fc = 0x7f080566;

    public static final int emoji_ios_1f469_1f3fc_200d_1f33e = 0x7f080567;

    public static final int emoji_ios_1f469_1f3fc_200d_1f373 = 0x7f080568;

    public static final int emoji_ios_1f469_1f3fc_200d_1f393 = 0x7f080569;

    public static final int emoji_ios_1f469_1f3fc_200d_1f3a4 = 0x7f08056a;

    public static final int emoji_ios_1f469_1f3fc_200d_1f3a8 = 0x7f08056b;

    public static final int emoji_ios_1f469_1f3fc_200d_1f3eb = 0x7f08056c;

    public static final int emoji_ios_1f469_1f3fc_200d_1f3ed = 0x7f08056d;

    public static final int emoji_ios_1f469_1f3fc_200d_1f4bb = 0x7f08056e;

    public static final int emoji_ios_1f469_1f3fc_200d_1f4bc = 0x7f08056f;

    public static final int emoji_ios_1f469_1f3fc_200d_1f527 = 0x7f080570;

    public static final int emoji_ios_1f469_1f3fc_200d_1f52c = 0x7f080571;

    public static final int emoji_ios_1f469_1f3fc_200d_1f680 = 0x7f080572;

    public static final int emoji_ios_1f469_1f3fc_200d_1f692 = 0x7f080573;

    public static final int emoji_ios_1f469_1f3fc_200d_2695_fe0f = 0x7f080574;

    public static final int emoji_ios_1f469_1f3fc_200d_2696_fe0f = 0x7f080575;

    public static final int emoji_ios_1f469_1f3fc_200d_2708_fe0f = 0x7f080576;

    /**
     * Checking the 0x11 stride: 0x0566 + 0x11 = 0x0577, the value of this subgroup's first name.
     */
    public static final int emoji_ios_1f469_1f3fd = 0x7f080577;

    public static final int emoji_ios_1f469_1f3fd_200d_1f33e = 0x7f080578;

    public static final int emoji_ios_1f469_1f3fd_200d_1f373 = 0x7f080579;

    public static final int emoji_ios_1f469_1f3fd_200d_1f393 = 0x7f08057a;

    public static final int emoji_ios_1f469_1f3fd_200d_1f3a4 = 0x7f08057b;

    public static final int emoji_ios_1f469_1f3fd_200d_1f3a8 = 0x7f08057c;

    public static final int emoji_ios_1f469_1f3fd_200d_1f3eb = 0x7f08057d;

    public static final int emoji_ios_1f469_1f3fd_200d_1f3ed = 0x7f08057e;

    public static final int emoji_ios_1f469_1f3fd_200d_1f4bb = 0x7f08057f;

    public static final int emoji_ios_1f469_1f3fd_200d_1f4bc = 0x7f080580;

    public static final int emoji_ios_1f469_1f3fd_200d_1f527 = 0x7f080581;

    public static final int emoji_ios_1f469_1f3fd_200d_1f52c = 0x7f080582;

    public static final int emoji_ios_1f469_1f3fd_200d_1f680 = 0x7f080583;

    public static final int emoji_ios_1f469_1f3fd_200d_1f692 = 0x7f080584;

    public static final int emoji_ios_1f469_1f3fd_200d_2695_fe0f = 0x7f080585;

    public static final int emoji_ios_1f469_1f3fd_200d_2696_fe0f = 0x7f080586;

    public static final int emoji_ios_1f469_1f3fd_200d_2708_fe0f = 0x7f080587;

    public static final int emoji_ios_1f469_1f3fe = 0x7f080588;

    public static final int emoji_ios_1f469_1f3fe_200d_1f33e = 0x7f080589;

    public static final int emoji_ios_1f469_1f3fe_200d_1f373 = 0x7f08058a;

    public static final int emoji_ios_1f469_1f3fe_200d_1f393 = 0x7f08058b;

    public static final int emoji_ios_1f469_1f3fe_200d_1f3a4 = 0x7f08058c;

    public static final int emoji_ios_1f469_1f3fe_200d_1f3a8 = 0x7f08058d;

    public static final int emoji_ios_1f469_1f3fe_200d_1f3eb = 0x7f08058e;

    public static final int emoji_ios_1f469_1f3fe_200d_1f3ed = 0x7f08058f;

    public static final int emoji_ios_1f469_1f3fe_200d_1f4bb = 0x7f080590;

    public static final int emoji_ios_1f469_1f3fe_200d_1f4bc = 0x7f080591;

    public static final int emoji_ios_1f469_1f3fe_200d_1f527 = 0x7f080592;

    public static final int emoji_ios_1f469_1f3fe_200d_1f52c = 0x7f080593;

    public static final int emoji_ios_1f469_1f3fe_200d_1f680 = 0x7f080594;

    public static final int emoji_ios_1f469_1f3fe_200d_1f692 = 0x7f080595;

    public static final int emoji_ios_1f469_1f3fe_200d_2695_fe0f = 0x7f080596;

    public static final int emoji_ios_1f469_1f3fe_200d_2696_fe0f = 0x7f080597;

    public static final int emoji_ios_1f469_1f3fe_200d_2708_fe0f = 0x7f080598;

    /**
     * This is the last of the five subgroups. Its final name is at 0x0599 + 0x10 = 0x05a9, after
     * which the emoji_ios_1f469_200d_… names begin at 0x05aa.
     */
    public static final int emoji_ios_1f469_1f3ff = 0x7f080599;

    public static final int emoji_ios_1f469_1f3ff_200d_1f33e = 0x7f08059a;

    public static final int emoji_ios_1f469_1f3ff_200d_1f373 = 0x7f08059b;

    public static final int emoji_ios_1f469_1f3ff_200d_1f393 = 0x7f08059c;

    public static final int emoji_ios_1f469_1f3ff_200d_1f3a4 = 0x7f08059d;

    public static final int emoji_ios_1f469_1f3ff_200d_1f3a8 = 0x7f08059e;

    public static final int emoji_ios_1f469_1f3ff_200d_1f3eb = 0x7f08059f;

    public static final int emoji_ios_1f469_1f3ff_200d_1f3ed = 0x7f0805a0;

    public static final int emoji_ios_1f469_1f3ff_200d_1f4bb = 0x7f0805a1;

    public static final int emoji_ios_1f469_1f3ff_200d_1f4bc = 0x7f0805a2;

    public static final int emoji_ios_1f469_1f3ff_200d_1f527 = 0x7f0805a3;

    public static final int emoji_ios_1f469_1f3ff_200d_1f52c = 0x7f0805a4;

    public static final int emoji_ios_1f469_1f3ff_200d_1f680 = 0x7f0805a5;

    public static final int emoji_ios_1f469_1f3ff_200d_1f692 = 0x7f0805a6;

    public static final int emoji_ios_1f469_1f3ff_200d_2695_fe0f = 0x7f0805a7;

    public static final int emoji_ios_1f469_1f3ff_200d_2696_fe0f = 0x7f0805a8;

    public static final int emoji_ios_1f469_1f3ff_200d_2708_fe0f = 0x7f0805a9;

    /**
     * These _200d_ names follow every emoji_ios_1f469_1f3f… name because their second segment
     * starts with '2'. The same suffixes recur, but names such as …_1f466 and …_1f469_200d_1f466
     * sort between …_1f3ed and …_1f4bb. So offsets here differ from the subgroups above: _1f527
     * sits at 0x05bd, 19 after 0x05aa rather than 10.
     */
    public static final int emoji_ios_1f469_200d_1f33e = 0x7f0805aa;

    public static final int emoji_ios_1f469_200d_1f373 = 0x7f0805ab;

    public static final int emoji_ios_1f469_200d_1f393 = 0x7f0805ac;

    public static final int emoji_ios_1f469_200d_1f3a4 = 0x7f0805ad;

    public static final int emoji_ios_1f469_200d_1f3a8 = 0x7f0805ae;

    public static final int emoji_ios_1f469_200d_1f3eb = 0x7f0805af;

    public static final int emoji_ios_1f469_200d_1f3ed = 0x7f0805b0;

    /**
     * …_1f466 sorts after …_1f3ed because the third character of that segment is '4' against '3'.
     * Its longer forms follow at once by the prefix rule, taking 0x05b2 onward.
     */
    public static final int emoji_ios_1f469_200d_1f466 = 0x7f0805b1;

    public static final int emoji_ios_1f469_200d_1f466_200d_1f466 = 0x7f0805b2;

    public static final int emoji_ios_1f469_200d_1f467 = 0x7f0805b3;

    public static final int emoji_ios_1f469_200d_1f467_200d_1f466 = 0x7f0805b4;

    public static final int emoji_ios_1f469_200d_1f467_200d_1f467 = 0x7f0805b5;

    public static final int emoji_ios_1f469_200d_1f469_200d_1f466 = 0x7f0805b6;

    public static final int emoji_ios_1f469_200d_1f469_200d_1f466_200d_1f466 = 0x7f0805b7;

    public static final int emoji_ios_1f469_200d_1f469_200d_1f467 = 0x7f0805b8;

    public static final int emoji_ios_1f469_200d_1f469_200d_1f467_200d_1f466 = 0x7f0805b9;

    public static final int emoji_ios_1f469_200d_1f469_200d_1f467_200d_1f467 = 0x7f0805ba;

    public static final int emoji_ios_1f469_200d_1f4bb = 0x7f0805bb;

    public static final int emoji_ios_1f469_200d_1f4bc = 0x7f0805bc;

    public static final int emoji_ios_1f469_200d_1f527 = 0x7f0805bd;

    public static final int emoji_ios_1f469_200d_1f52c = 0x7f0805be;

    public static final int emoji_ios_1f469_200d_1f680 = 0x7f0805bf;

    public static final int emoji_ios_1f469_200d_1f692 = 0x7f0805c0;

    public static final int emoji_ios_1f469_200d_2695_fe0f = 0x7f0805c1;

    public static final int emoji_ios_1f469_200d_2696_fe0f = 0x7f0805c2;

    public static final int emoji_ios_1f469_200d_2708_fe0f = 0x7f0805c3;

    /**
     * The two _2764_fe0f names close the emoji_ios_1f469 group at 0x05c4 and 0x05c5. They sort
     * after …_2708_fe0f because 2708 and 2764 share their first two characters and '0' is less
     * than '6'.
     */
    public static final int emoji_ios_1f469_200d_2764_fe0f_200d_1f469 = 0x7f0805c4;

    public static final int emoji_ios_1f469_200d_2764_fe0f_200d_1f48b_200d_1f469 = 0x7f0805c5;

    /**
     * Single-segment names resume at 0x05c6. From here the pattern is a base name, sometimes
     * followed by its extended forms, then the next base name, each taking the following index.
     */
    public static final int emoji_ios_1f46a = 0x7f0805c6;

    public static final int emoji_ios_1f46b = 0x7f0805c7;

    public static final int emoji_ios_1f46c = 0x7f0805c8;

    public static final int emoji_ios_1f46d = 0x7f0805c9;

    /**
     * The emoji_ios_1f46e group has twelve constants, 0x05ca through 0x05d5. They are the base
     * name, five pairs of a …_1f3fX name followed by its …_1f3fX_200d_2640_fe0f extension, and
     * finally …_200d_2640_fe0f, which sorts last because '2' follows '1'.
     */
    public static final int emoji_ios_1f46e = 0x7f0805ca;

    public static final int emoji_ios_1f46e_1f3fb = 0x7f0805cb;

    public static final int emoji_ios_1f46e_1f3fb_200d_2640_fe0f = 0x7f0805cc;

    public static final int emoji_ios_1f46e_1f3fc = 0x7f0805cd;

    public static final int emoji_ios_1f46e_1f3fc_200d_2640_fe0f = 0x7f0805ce;

    public static final int emoji_ios_1f46e_1f3fd = 0x7f0805cf;

    public static final int emoji_ios_1f46e_1f3fd_200d_2640_fe0f = 0x7f0805d0;

    public static final int emoji_ios_1f46e_1f3fe = 0x7f0805d1;

    public static final int emoji_ios_1f46e_1f3fe_200d_2640_fe0f = 0x7f0805d2;

    public static final int emoji_ios_1f46e_1f3ff = 0x7f0805d3;

    public static final int emoji_ios_1f46e_1f3ff_200d_2640_fe0f = 0x7f0805d4;

    public static final int emoji_ios_1f46e_200d_2640_fe0f = 0x7f0805d5;

    /**
     * emoji_ios_1f46f has one extension, so its group takes just two indices, 0x05d6 and 0x05d7,
     * and emoji_ios_1f470 starts at 0x05d8.
     */
    public static final int emoji_ios_1f46f = 0x7f0805d6;

    public static final int emoji_ios_1f46f_200d_2642_fe0f = 0x7f0805d7;

    /**
     * This is a six-constant group, the base name and five two-segment names, at 0x05d8 to 0x05dd.
     * emoji_ios_1f472 and emoji_ios_1f478 below have the same size.
     */
    public static final int emoji_ios_1f470 = 0x7f0805d8;

    public static final int emoji_ios_1f470_1f3fb = 0x7f0805d9;

    public static final int emoji_ios_1f470_1f3fc = 0x7f0805da;

    public static final int emoji_ios_1f470_1f3fd = 0x7f0805db;

    public static final int emoji_ios_1f470_1f3fe = 0x7f0805dc;

    public static final int emoji_ios_1f470_1f3ff = 0x7f0805dd;

    public static final int emoji_ios_1f471 = 0x7f0805de;

    public static final int emoji_ios_1f471_1f3fb = 0x7f0805df;

    public static final int emoji_ios_1f471_1f3fb_200d_2640_fe0f = 0x7f0805e0;

    public static final int emoji_ios_1f471_1f3fc = 0x7f0805e1;

    public static final int emoji_ios_1f471_1f3fc_200d_2640_fe0f = 0x7f0805e2;

    public static final int emoji_ios_1f471_1f3fd = 0x7f0805e3;

    public static final int emoji_ios_1f471_1f3fd_200d_2640_fe0f = 0x7f0805e4;

    public static final int emoji_ios_1f471_1f3fe = 0x7f0805e5;

    public static final int emoji_ios_1f471_1f3fe_200d_2640_fe0f = 0x7f0805e6;

    public static final int emoji_ios_1f471_1f3ff = 0x7f0805e7;

    public static final int emoji_ios_1f471_1f3ff_200d_2640_fe0f = 0x7f0805e8;

    public static final int emoji_ios_1f471_200d_2640_fe0f = 0x7f0805e9;

    public static final int emoji_ios_1f472 = 0x7f0805ea;

    public static final int emoji_ios_1f472_1f3fb = 0x7f0805eb;

    public static final int emoji_ios_1f472_1f3fc = 0x7f0805ec;

    public static final int emoji_ios_1f472_1f3fd = 0x7f0805ed;

    public static final int emoji_ios_1f472_1f3fe = 0x7f0805ee;

    public static final int emoji_ios_1f472_1f3ff = 0x7f0805ef;

    public static final int emoji_ios_1f473 = 0x7f0805f0;

    public static final int emoji_ios_1f473_1f3fb = 0x7f0805f1;

    public static final int emoji_ios_1f473_1f3fb_200d_2640_fe0f = 0x7f0805f2;

    public static final int emoji_ios_1f473_1f3fc = 0x7f0805f3;

    public static final int emoji_ios_1f473_1f3fc_200d_2640_fe0f = 0x7f0805f4;

    public static final int emoji_ios_1f473_1f3fd = 0x7f0805f5;

    public static final int emoji_ios_1f473_1f3fd_200d_2640_fe0f = 0x7f0805f6;

    public static final int emoji_ios_1f473_1f3fe = 0x7f0805f7;

    public static final int emoji_ios_1f473_1f3fe_200d_2640_fe0f = 0x7f0805f8;

    public static final int emoji_ios_1f473_1f3ff = 0x7f0805f9;

    public static final int emoji_ios_1f473_1f3ff_200d_2640_fe0f = 0x7f0805fa;

    public static final int emoji_ios_1f473_200d_2640_fe0f = 0x7f0805fb;

    public static final int emoji_ios_1f474 = 0x7f0805fc;

    public static final int emoji_ios_1f474_1f3fb = 0x7f0805fd;

    public static final int emoji_ios_1f474_1f3fc = 0x7f0805fe;

    public static final int emoji_ios_1f474_1f3fd = 0x7f0805ff;

    /**
     * The low byte wraps again, from 0x05ff (1535) on the constant above to 0x0600 (1536) here.
     * This happens in the middle of a group and means nothing beyond the running count.
     */
    public static final int emoji_ios_1f474_1f3fe = 0x7f080600;

    public static final int emoji_ios_1f474_1f3ff = 0x7f080601;

    /**
     * emoji_ios_1f474, emoji_ios_1f475 and emoji_ios_1f476 are back-to-back six-constant groups.
     * They start at 0x05fc, 0x0602 and 0x0608, each six above the last.
     */
    public static final int emoji_ios_1f475 = 0x7f080602;

    public static final int emoji_ios_1f475_1f3fb = 0x7f080603;

    public static final int emoji_ios_1f475_1f3fc = 0x7f080604;

    public static final int emoji_ios_1f475_1f3fd = 0x7f080605;

    public static final int emoji_ios_1f475_1f3fe = 0x7f080606;

    public static final int emoji_ios_1f475_1f3ff = 0x7f080607;

    public static final int emoji_ios_1f476 = 0x7f080608;

    public static final int emoji_ios_1f476_1f3fb = 0x7f080609;

    public static final int emoji_ios_1f476_1f3fc = 0x7f08060a;

    public static final int emoji_ios_1f476_1f3fd = 0x7f08060b;

    public static final int emoji_ios_1f476_1f3fe = 0x7f08060c;

    public static final int emoji_ios_1f476_1f3ff = 0x7f08060d;

    /**
     * emoji_ios_1f477 follows the twelve-constant shape of emoji_ios_1f46e, covering 0x060e
     * through 0x0619.
     */
    public static final int emoji_ios_1f477 = 0x7f08060e;

    public static final int emoji_ios_1f477_1f3fb = 0x7f08060f;

    public static final int emoji_ios_1f477_1f3fb_200d_2640_fe0f = 0x7f080610;

    public static final int emoji_ios_1f477_1f3fc = 0x7f080611;

    public static final int emoji_ios_1f477_1f3fc_200d_2640_fe0f = 0x7f080612;

    public static final int emoji_ios_1f477_1f3fd = 0x7f080613;

    public static final int emoji_ios_1f477_1f3fd_200d_2640_fe0f = 0x7f080614;

    public static final int emoji_ios_1f477_1f3fe = 0x7f080615;

    public static final int emoji_ios_1f477_1f3fe_200d_2640_fe0f = 0x7f080616;

    public static final int emoji_ios_1f477_1f3ff = 0x7f080617;

    public static final int emoji_ios_1f477_1f3ff_200d_2640_fe0f = 0x7f080618;

    public static final int emoji_ios_1f477_200d_2640_fe0f = 0x7f080619;

    public static final int emoji_ios_1f478 = 0x7f08061a;

    public static final int emoji_ios_1f478_1f3fb = 0x7f08061b;

    public static final int emoji_ios_1f478_1f3fc = 0x7f08061c;

    public static final int emoji_ios_1f478_1f3fd = 0x7f08061d;

    public static final int emoji_ios_1f478_1f3fe = 0x7f08061e;

    public static final int emoji_ios_1f478_1f3ff = 0x7f08061f;

    /**
     * emoji_ios_1f479 through emoji_ios_1f47b have no extended forms, so three base names take
     * 0x0620 to 0x0622 in turn.
     */
    public static final int emoji_ios_1f479 = 0x7f080620;

    public static final int emoji_ios_1f47a = 0x7f080621;

    public static final int emoji_ios_1f47b = 0x7f080622;

    public static final int emoji_ios_1f47c = 0x7f080623;

    public static final int emoji_ios_1f47c_1f3fb = 0x7f080624;

    public static final int emoji_ios_1f47c_1f3fc = 0x7f080625;

    public static final int emoji_ios_1f47c_1f3fd = 0x7f080626;

    public static final int emoji_ios_1f47c_1f3fe = 0x7f080627;

    public static final int emoji_ios_1f47c_1f3ff = 0x7f080628;

    public static final int emoji_ios_1f47d = 0x7f080629;

    public static final int emoji_ios_1f47e = 0x7f08062a;

    public static final int emoji_ios_1f47f = 0x7f08062b;

    public static final int emoji_ios_1f480 = 0x7f08062c;

    /**
     * The extended names here end in _2642_fe0f rather than _2640_fe0f. Each pair still differs
     * from its neighbours earlier in the name, so the group has the same twelve-constant shape as
     * emoji_ios_1f46e, at 0x062d to 0x0638.
     */
    public static final int emoji_ios_1f481 = 0x7f08062d;

    public static final int emoji_ios_1f481_1f3fb = 0x7f08062e;

    public static final int emoji_ios_1f481_1f3fb_200d_2642_fe0f = 0x7f08062f;

    public static final int emoji_ios_1f481_1f3fc = 0x7f080630;

    public static final int emoji_ios_1f481_1f3fc_200d_2642_fe0f = 0x7f080631;

    public static final int emoji_ios_1f481_1f3fd = 0x7f080632;

    public static final int emoji_ios_1f481_1f3fd_200d_2642_fe0f = 0x7f080633;

    public static final int emoji_ios_1f481_1f3fe = 0x7f080634;

    public static final int emoji_ios_1f481_1f3fe_200d_2642_fe0f = 0x7f080635;

    public static final int emoji_ios_1f481_1f3ff = 0x7f080636;

    public static final int emoji_ios_1f481_1f3ff_200d_2642_fe0f = 0x7f080637;

    public static final int emoji_ios_1f481_200d_2642_fe0f = 0x7f080638;

    /**
     * emoji_ios_1f482 is again twelve constants, 0x0639 to 0x0644, with _2640_fe0f endings. It is
     * followed by the six-constant emoji_ios_1f483 group at 0x0645.
     */
    public static final int emoji_ios_1f482 = 0x7f080639;

    public static final int emoji_ios_1f482_1f3fb = 0x7f08063a;

    public static final int emoji_ios_1f482_1f3fb_200d_2640_fe0f = 0x7f08063b;

    public static final int emoji_ios_1f482_1f3fc = 0x7f08063c;

    public static final int emoji_ios_1f482_1f3fc_200d_2640_fe0f = 0x7f08063d;

    public static final int emoji_ios_1f482_1f3fd = 0x7f08063e;

    public static final int emoji_ios_1f482_1f3fd_200d_2640_fe0f = 0x7f08063f;

    public static final int emoji_ios_1f482_1f3fe = 0x7f080640;

    public static final int emoji_ios_1f482_1f3fe_200d_2640_fe0f = 0x7f080641;

    public static final int emoji_ios_1f482_1f3ff = 0x7f080642;

    public static final int emoji_ios_1f482_1f3ff_200d_2640_fe0f = 0x7f080643;

    public static final int emoji_ios_1f482_200d_2640_fe0f = 0x7f080644;

    public static final int emoji_ios_1f483 = 0x7f080645;

    public static final int emoji_ios_1f483_1f3fb = 0x7f080646;

    public static final int emoji_ios_1f483_1f3fc = 0x7f080647;

    public static final int emoji_ios_1f483_1f3fd = 0x7f080648;

    public static final int emoji_ios_1f483_1f3fe = 0x7f080649;

    public static final int emoji_ios_1f483_1f3ff = 0x7f08064a;

    public static final int emoji_ios_1f484 = 0x7f08064b;

    /**
     * emoji_ios_1f485 and its five extended names take 0x064c to 0x0651.
     */
    public static final int emoji_ios_1f485 = 0x7f08064c;

    public static final int emoji_ios_1f485_1f3fb = 0x7f08064d;

    public static final int emoji_ios_1f485_1f3fc = 0x7f08064e;

    public static final int emoji_ios_1f485_1f3fd = 0x7f08064f;

    public static final int emoji_ios_1f485_1f3fe = 0x7f080650;

    public static final int emoji_ios_1f485_1f3ff = 0x7f080651;

    /**
     * 0x0652 (1618) is followed directly by 0x0653 on emoji_ios_1f486_1f3fb, so this base name and
     * its extensions form one twelve-constant group through 0x065d.
     */
    public static final int emoji_ios_1f486 = 0x7f080652;


    // Resource identifiers for drawables; these constants cover emoji image resources.
    public static final int emoji_ios_1f486_1f3fb=0x7f080653;

    /**
     * Dropping the spaces around '=' changes nothing in Java. Each field is still a constant
     * variable of type int, usable in switch case labels and annotation values, which accept only
     * compile-time constants.
     */
    public static final int emoji_ios_1f486_1f3fb_200d_2642_fe0f=0x7f080654;

    public static final int emoji_ios_1f486_1f3fc=0x7f080655;

    public static final int emoji_ios_1f486_1f3fc_200d_2642_fe0f=0x7f080656;

    public static final int emoji_ios_1f486_1f3fd=0x7f080657;

    public static final int emoji_ios_1f486_1f3fd_200d_2642_fe0f=0x7f080658;

    public static final int emoji_ios_1f486_1f3fe=0x7f080659;

    public static final int emoji_ios_1f486_1f3fe_200d_2642_fe0f=0x7f08065a;

    public static final int emoji_ios_1f486_1f3ff=0x7f08065b;

    public static final int emoji_ios_1f486_1f3ff_200d_2642_fe0f=0x7f08065c;

    public static final int emoji_ios_1f486_200d_2642_fe0f=0x7f08065d;

    /**
     * emoji_ios_1f487 repeats the twelve-constant shape with _2642_fe0f endings, at 0x065e to
     * 0x0669.
     */
    public static final int emoji_ios_1f487=0x7f08065e;

    public static final int emoji_ios_1f487_1f3fb=0x7f08065f;

    public static final int emoji_ios_1f487_1f3fb_200d_2642_fe0f=0x7f080660;

    public static final int emoji_ios_1f487_1f3fc=0x7f080661;

    public static final int emoji_ios_1f487_1f3fc_200d_2642_fe0f=0x7f080662;

    public static final int emoji_ios_1f487_1f3fd=0x7f080663;

    public static final int emoji_ios_1f487_1f3fd_200d_2642_fe0f=0x7f080664;

    public static final int emoji_ios_1f487_1f3fe=0x7f080665;

    public static final int emoji_ios_1f487_1f3fe_200d_2642_fe0f=0x7f080666;

    public static final int emoji_ios_1f487_1f3ff=0x7f080667;

    public static final int emoji_ios_1f487_1f3ff_200d_2642_fe0f=0x7f080668;

    public static final int emoji_ios_1f487_200d_2642_fe0f=0x7f080669;

    /**
     * emoji_ios_1f488 starts a run of thirty-four base names with no extended forms, at 0x066a
     * through 0x068b, ending at emoji_ios_1f4a9.
     */
    public static final int emoji_ios_1f488=0x7f08066a;

    public static final int emoji_ios_1f489=0x7f08066b;

    public static final int emoji_ios_1f48a=0x7f08066c;

    public static final int emoji_ios_1f48b=0x7f08066d;

    public static final int emoji_ios_1f48c=0x7f08066e;

    public static final int emoji_ios_1f48d=0x7f08066f;

    public static final int emoji_ios_1f48e=0x7f080670;

    public static final int emoji_ios_1f48f=0x7f080671;

    public static final int emoji_ios_1f490=0x7f080672;

    public static final int emoji_ios_1f491=0x7f080673;

    public static final int emoji_ios_1f492=0x7f080674;

    public static final int emoji_ios_1f493=0x7f080675;

    public static final int emoji_ios_1f494=0x7f080676;

    public static final int emoji_ios_1f495=0x7f080677;

    public static final int emoji_ios_1f496=0x7f080678;

    public static final int emoji_ios_1f497=0x7f080679;

    public static final int emoji_ios_1f498=0x7f08067a;

    public static final int emoji_ios_1f499=0x7f08067b;

    public static final int emoji_ios_1f49a=0x7f08067c;

    public static final int emoji_ios_1f49b=0x7f08067d;

    public static final int emoji_ios_1f49c=0x7f08067e;

    public static final int emoji_ios_1f49d=0x7f08067f;

    public static final int emoji_ios_1f49e=0x7f080680;

    public static final int emoji_ios_1f49f=0x7f080681;

    public static final int emoji_ios_1f4a0=0x7f080682;

    public static final int emoji_ios_1f4a1=0x7f080683;

    public static final int emoji_ios_1f4a2=0x7f080684;

    public static final int emoji_ios_1f4a3=0x7f080685;

    public static final int emoji_ios_1f4a4=0x7f080686;

    public static final int emoji_ios_1f4a5=0x7f080687;

    public static final int emoji_ios_1f4a6=0x7f080688;

    public static final int emoji_ios_1f4a7=0x7f080689;

    public static final int emoji_ios_1f4a8=0x7f08068a;

    public static final int emoji_ios_1f4a9=0x7f08068b;

    public static final int emoji_ios_1f4aa=0x7f08068c;

    /**
     * emoji_ios_1f4aa and its five two-segment names take 0x068c to 0x0691. Plain base names then
     * resume at 0x0692 with emoji_ios_1f4ab.
     */
    public static final int emoji_ios_1f4aa_1f3fb=0x7f08068d;

    public static final int emoji_ios_1f4aa_1f3fc=0x7f08068e;

    public static final int emoji_ios_1f4aa_1f3fd=0x7f08068f;

    public static final int emoji_ios_1f4aa_1f3fe=0x7f080690;

    public static final int emoji_ios_1f4aa_1f3ff=0x7f080691;

    public static final int emoji_ios_1f4ab=0x7f080692;

    public static final int emoji_ios_1f4ac=0x7f080693;

    public static final int emoji_ios_1f4ad=0x7f080694;

    public static final int emoji_ios_1f4ae=0x7f080695;

    public static final int emoji_ios_1f4af=0x7f080696;

    public static final int emoji_ios_1f4b0=0x7f080697;

    public static final int emoji_ios_1f4b1=0x7f080698;

    public static final int emoji_ios_1f4b2=0x7f080699;

    public static final int emoji_ios_1f4b3=0x7f08069a;

    public static final int emoji_ios_1f4b4=0x7f08069b;

    public static final int emoji_ios_1f4b5=0x7f08069c;

    public static final int emoji_ios_1f4b6=0x7f08069d;

    public static final int emoji_ios_1f4b7=0x7f08069e;

    public static final int emoji_ios_1f4b8=0x7f08069f;

    public static final int emoji_ios_1f4b9=0x7f0806a0;

    public static final int emoji_ios_1f4ba=0x7f0806a1;

    public static final int emoji_ios_1f4bb=0x7f0806a2;

    public static final int emoji_ios_1f4bc=0x7f0806a3;

    public static final int emoji_ios_1f4bd=0x7f0806a4;

    public static final int emoji_ios_1f4be=0x7f0806a5;

    public static final int emoji_ios_1f4bf=0x7f0806a6;

    /**
     * The last two name characters go from 'bf' to 'c0' while the value goes from 0x06a6 to
     * 0x06a7, still a plain +1.
     */
    public static final int emoji_ios_1f4c0=0x7f0806a7;

    public static final int emoji_ios_1f4c1=0x7f0806a8;

    public static final int emoji_ios_1f4c2=0x7f0806a9;

    public static final int emoji_ios_1f4c3=0x7f0806aa;

    public static final int emoji_ios_1f4c4=0x7f0806ab;

    public static final int emoji_ios_1f4c5=0x7f0806ac;

    public static final int emoji_ios_1f4c6=0x7f0806ad;

    public static final int emoji_ios_1f4c7=0x7f0806ae;

    public static final int emoji_ios_1f4c8=0x7f0806af;

    public static final int emoji_ios_1f4c9=0x7f0806b0;

    public static final int emoji_ios_1f4ca=0x7f0806b1;

    public static final int emoji_ios_1f4cb=0x7f0806b2;

    public static final int emoji_ios_1f4cc=0x7f0806b3;

    public static final int emoji_ios_1f4cd=0x7f0806b4;

    public static final int emoji_ios_1f4ce=0x7f0806b5;

    public static final int emoji_ios_1f4cf=0x7f0806b6;

    public static final int emoji_ios_1f4d0=0x7f0806b7;

    public static final int emoji_ios_1f4d1=0x7f0806b8;

    public static final int emoji_ios_1f4d2=0x7f0806b9;

    public static final int emoji_ios_1f4d3=0x7f0806ba;

    public static final int emoji_ios_1f4d4=0x7f0806bb;

    public static final int emoji_ios_1f4d5=0x7f0806bc;

    public static final int emoji_ios_1f4d6=0x7f0806bd;

    public static final int emoji_ios_1f4d7=0x7f0806be;

    public static final int emoji_ios_1f4d8=0x7f0806bf;

    public static final int emoji_ios_1f4d9=0x7f0806c0;

    public static final int emoji_ios_1f4da=0x7f0806c1;

    public static final int emoji_ios_1f4db=0x7f0806c2;

    public static final int emoji_ios_1f4dc=0x7f0806c3;

    public static final int emoji_ios_1f4dd=0x7f0806c4;

    public static final int emoji_ios_1f4de=0x7f0806c5;

    public static final int emoji_ios_1f4df=0x7f0806c6;

    public static final int emoji_ios_1f4e0=0x7f0806c7;

    public static final int emoji_ios_1f4e1=0x7f0806c8;

    public static final int emoji_ios_1f4e2=0x7f0806c9;

    public static final int emoji_ios_1f4e3=0x7f0806ca;

    public static final int emoji_ios_1f4e4=0x7f0806cb;

    public static final int emoji_ios_1f4e5=0x7f0806cc;

    public static final int emoji_ios_1f4e6=0x7f0806cd;

    public static final int emoji_ios_1f4e7=0x7f0806ce;

    public static final int emoji_ios_1f4e8=0x7f0806cf;

    public static final int emoji_ios_1f4e9=0x7f0806d0;

    public static final int emoji_ios_1f4ea=0x7f0806d1;

    public static final int emoji_ios_1f4eb=0x7f0806d2;

    public static final int emoji_ios_1f4ec=0x7f0806d3;

    public static final int emoji_ios_1f4ed=0x7f0806d4;

    public static final int emoji_ios_1f4ee=0x7f0806d5;

    public static final int emoji_ios_1f4ef=0x7f0806d6;

    public static final int emoji_ios_1f4f0=0x7f0806d7;

    public static final int emoji_ios_1f4f1=0x7f0806d8;

    public static final int emoji_ios_1f4f2=0x7f0806d9;

    public static final int emoji_ios_1f4f3=0x7f0806da;

    public static final int emoji_ios_1f4f4=0x7f0806db;

    public static final int emoji_ios_1f4f5=0x7f0806dc;

    public static final int emoji_ios_1f4f6=0x7f0806dd;

    public static final int emoji_ios_1f4f7=0x7f0806de;

    public static final int emoji_ios_1f4f8=0x7f0806df;

    public static final int emoji_ios_1f4f9=0x7f0806e0;

    public static final int emoji_ios_1f4fa=0x7f0806e1;

    public static final int emoji_ios_1f4fb=0x7f0806e2;

    public static final int emoji_ios_1f4fc=0x7f0806e3;

    public static final int emoji_ios_1f4fd=0x7f0806e4;

    public static final int emoji_ios_1f4ff=0x7f0806e5;

    public static final int emoji_ios_1f500=0x7f0806e6;

    public static final int emoji_ios_1f501=0x7f0806e7;

    public static final int emoji_ios_1f502=0x7f0806e8;

    public static final int emoji_ios_1f503=0x7f0806e9;

    public static final int emoji_ios_1f504=0x7f0806ea;

    public static final int emoji_ios_1f505=0x7f0806eb;

    public static final int emoji_ios_1f506=0x7f0806ec;

    public static final int emoji_ios_1f507=0x7f0806ed;

    public static final int emoji_ios_1f508=0x7f0806ee;

    public static final int emoji_ios_1f509=0x7f0806ef;

    public static final int emoji_ios_1f50a=0x7f0806f0;

    public static final int emoji_ios_1f50b=0x7f0806f1;

    public static final int emoji_ios_1f50c=0x7f0806f2;

    public static final int emoji_ios_1f50d=0x7f0806f3;

    public static final int emoji_ios_1f50e=0x7f0806f4;

    public static final int emoji_ios_1f50f=0x7f0806f5;

    public static final int emoji_ios_1f510=0x7f0806f6;

    public static final int emoji_ios_1f511=0x7f0806f7;

    public static final int emoji_ios_1f512=0x7f0806f8;

    public static final int emoji_ios_1f513=0x7f0806f9;

    public static final int emoji_ios_1f514=0x7f0806fa;

    public static final int emoji_ios_1f515=0x7f0806fb;

    public static final int emoji_ios_1f516=0x7f0806fc;

    public static final int emoji_ios_1f517=0x7f0806fd;

    public static final int emoji_ios_1f518=0x7f0806fe;

    public static final int emoji_ios_1f519=0x7f0806ff;

    /**
     * 0x06ff (1791) on the constant above is followed by 0x0700 (1792) here, another wrap of the
     * low byte.
     */
    public static final int emoji_ios_1f51a=0x7f080700;

    public static final int emoji_ios_1f51b=0x7f080701;

    public static final int emoji_ios_1f51c=0x7f080702;

    public static final int emoji_ios_1f51d=0x7f080703;

    public static final int emoji_ios_1f51e=0x7f080704;

    public static final int emoji_ios_1f51f=0x7f080705;

    public static final int emoji_ios_1f520=0x7f080706;

    public static final int emoji_ios_1f521=0x7f080707;

    public static final int emoji_ios_1f522=0x7f080708;

    public static final int emoji_ios_1f523=0x7f080709;

    public static final int emoji_ios_1f524=0x7f08070a;

    public static final int emoji_ios_1f525=0x7f08070b;

    public static final int emoji_ios_1f526=0x7f08070c;

    public static final int emoji_ios_1f527=0x7f08070d;

    public static final int emoji_ios_1f528=0x7f08070e;

    public static final int emoji_ios_1f529=0x7f08070f;

    public static final int emoji_ios_1f52a=0x7f080710;

    public static final int emoji_ios_1f52b=0x7f080711;

    public static final int emoji_ios_1f52c=0x7f080712;

    public static final int emoji_ios_1f52d=0x7f080713;

    public static final int emoji_ios_1f52e=0x7f080714;

    public static final int emoji_ios_1f52f=0x7f080715;

    public static final int emoji_ios_1f530=0x7f080716;

    public static final int emoji_ios_1f531=0x7f080717;

    public static final int emoji_ios_1f532=0x7f080718;

    public static final int emoji_ios_1f533=0x7f080719;

    public static final int emoji_ios_1f534=0x7f08071a;

    public static final int emoji_ios_1f535=0x7f08071b;

    public static final int emoji_ios_1f536=0x7f08071c;

    public static final int emoji_ios_1f537=0x7f08071d;

    public static final int emoji_ios_1f538=0x7f08071e;

    public static final int emoji_ios_1f539=0x7f08071f;

    public static final int emoji_ios_1f53a=0x7f080720;

    public static final int emoji_ios_1f53b=0x7f080721;

    public static final int emoji_ios_1f53c=0x7f080722;

    public static final int emoji_ios_1f53d=0x7f080723;

    public static final int emoji_ios_1f549=0x7f080724;

    public static final int emoji_ios_1f54a=0x7f080725;

    public static final int emoji_ios_1f54b=0x7f080726;

    public static final int emoji_ios_1f54c=0x7f080727;

    public static final int emoji_ios_1f54d=0x7f080728;

    public static final int emoji_ios_1f54e=0x7f080729;

    public static final int emoji_ios_1f550=0x7f08072a;

    public static final int emoji_ios_1f551=0x7f08072b;

    public static final int emoji_ios_1f552=0x7f08072c;

    public static final int emoji_ios_1f553=0x7f08072d;

    public static final int emoji_ios_1f554=0x7f08072e;

    public static final int emoji_ios_1f555=0x7f08072f;

    public static final int emoji_ios_1f556=0x7f080730;

    public static final int emoji_ios_1f557=0x7f080731;

    public static final int emoji_ios_1f558=0x7f080732;

    public static final int emoji_ios_1f559=0x7f080733;

    public static final int emoji_ios_1f55a=0x7f080734;

    public static final int emoji_ios_1f55b=0x7f080735;

    public static final int emoji_ios_1f55c=0x7f080736;

    public static final int emoji_ios_1f55d=0x7f080737;

    public static final int emoji_ios_1f55e=0x7f080738;

    public static final int emoji_ios_1f55f=0x7f080739;

    public static final int emoji_ios_1f560=0x7f08073a;

    public static final int emoji_ios_1f561=0x7f08073b;

    public static final int emoji_ios_1f562=0x7f08073c;

    public static final int emoji_ios_1f563=0x7f08073d;

    public static final int emoji_ios_1f564=0x7f08073e;

    public static final int emoji_ios_1f565=0x7f08073f;

    public static final int emoji_ios_1f566=0x7f080740;

    public static final int emoji_ios_1f567=0x7f080741;

    public static final int emoji_ios_1f56f=0x7f080742;

    public static final int emoji_ios_1f570=0x7f080743;

    public static final int emoji_ios_1f573=0x7f080744;

    public static final int emoji_ios_1f574=0x7f080745;

    /**
     * emoji_ios_1f574 and its five two-segment names take 0x0745 to 0x074a.
     */
    public static final int emoji_ios_1f574_1f3fb=0x7f080746;

    public static final int emoji_ios_1f574_1f3fc=0x7f080747;

    public static final int emoji_ios_1f574_1f3fd=0x7f080748;

    public static final int emoji_ios_1f574_1f3fe=0x7f080749;

    public static final int emoji_ios_1f574_1f3ff=0x7f08074a;

    /**
     * The emoji_ios_1f575 group holds twelve constants, 0x074b to 0x0756.
     */
    public static final int emoji_ios_1f575=0x7f08074b;

    public static final int emoji_ios_1f575_1f3fb=0x7f08074c;

    public static final int emoji_ios_1f575_1f3fb_200d_2640_fe0f=0x7f08074d;

    public static final int emoji_ios_1f575_1f3fc=0x7f08074e;

    public static final int emoji_ios_1f575_1f3fc_200d_2640_fe0f=0x7f08074f;

    public static final int emoji_ios_1f575_1f3fd=0x7f080750;

    public static final int emoji_ios_1f575_1f3fd_200d_2640_fe0f=0x7f080751;

    public static final int emoji_ios_1f575_1f3fe=0x7f080752;

    public static final int emoji_ios_1f575_1f3fe_200d_2640_fe0f=0x7f080753;

    public static final int emoji_ios_1f575_1f3ff=0x7f080754;

    public static final int emoji_ios_1f575_1f3ff_200d_2640_fe0f=0x7f080755;

    /**
     * As with emoji_ios_1f3cb, the _fe0f_… name sorts after the _1f3f… names because 'f' follows
     * '1'. It therefore ends the emoji_ios_1f575 group at 0x0756.
     */
    public static final int emoji_ios_1f575_fe0f_200d_2640_fe0f=0x7f080756;

    public static final int emoji_ios_1f576=0x7f080757;

    public static final int emoji_ios_1f577=0x7f080758;

    public static final int emoji_ios_1f578=0x7f080759;

    public static final int emoji_ios_1f579=0x7f08075a;

    /**
     * emoji_ios_1f57a is a six-constant group at 0x075b to 0x0760. emoji_ios_1f587 through
     * emoji_ios_1f58d then take 0x0761 to 0x0765, one base name each.
     */
    public static final int emoji_ios_1f57a=0x7f08075b;

    public static final int emoji_ios_1f57a_1f3fb=0x7f08075c;

    public static final int emoji_ios_1f57a_1f3fc=0x7f08075d;

    public static final int emoji_ios_1f57a_1f3fd=0x7f08075e;

    public static final int emoji_ios_1f57a_1f3fe=0x7f08075f;

    public static final int emoji_ios_1f57a_1f3ff=0x7f080760;

    public static final int emoji_ios_1f587=0x7f080761;

    public static final int emoji_ios_1f58a=0x7f080762;

    public static final int emoji_ios_1f58b=0x7f080763;

    public static final int emoji_ios_1f58c=0x7f080764;

    public static final int emoji_ios_1f58d=0x7f080765;

    /**
     * Three six-constant groups follow each other: emoji_ios_1f590 at 0x0766, emoji_ios_1f595 at
     * 0x076c and emoji_ios_1f596 at 0x0772, a stride of 6 equal to the group size.
     */
    public static final int emoji_ios_1f590=0x7f080766;

    public static final int emoji_ios_1f590_1f3fb=0x7f080767;

    public static final int emoji_ios_1f590_1f3fc=0x7f080768;

    public static final int emoji_ios_1f590_1f3fd=0x7f080769;

    public static final int emoji_ios_1f590_1f3fe=0x7f08076a;

    public static final int emoji_ios_1f590_1f3ff=0x7f08076b;

    public static final int emoji_ios_1f595=0x7f08076c;

    public static final int emoji_ios_1f595_1f3fb=0x7f08076d;

    public static final int emoji_ios_1f595_1f3fc=0x7f08076e;

    public static final int emoji_ios_1f595_1f3fd=0x7f08076f;

    public static final int emoji_ios_1f595_1f3fe=0x7f080770;

    public static final int emoji_ios_1f595_1f3ff=0x7f080771;

    public static final int emoji_ios_1f596=0x7f080772;

    public static final int emoji_ios_1f596_1f3fb=0x7f080773;

    public static final int emoji_ios_1f596_1f3fc=0x7f080774;

    public static final int emoji_ios_1f596_1f3fd=0x7f080775;

    public static final int emoji_ios_1f596_1f3fe=0x7f080776;

    public static final int emoji_ios_1f596_1f3ff=0x7f080777;

    /**
     * Base names with no extended forms run from here through emoji_ios_1f644, taking one index
     * each from 0x0778.
     */
    public static final int emoji_ios_1f5a4=0x7f080778;

    public static final int emoji_ios_1f5a5=0x7f080779;

    public static final int emoji_ios_1f5a8=0x7f08077a;

    public static final int emoji_ios_1f5b1=0x7f08077b;

    public static final int emoji_ios_1f5b2=0x7f08077c;

    public static final int emoji_ios_1f5bc=0x7f08077d;

    public static final int emoji_ios_1f5c2=0x7f08077e;

    public static final int emoji_ios_1f5c3=0x7f08077f;

    public static final int emoji_ios_1f5c4=0x7f080780;

    public static final int emoji_ios_1f5d1=0x7f080781;

    public static final int emoji_ios_1f5d2=0x7f080782;

    public static final int emoji_ios_1f5d3=0x7f080783;

    public static final int emoji_ios_1f5dc=0x7f080784;

    public static final int emoji_ios_1f5dd=0x7f080785;

    public static final int emoji_ios_1f5de=0x7f080786;

    public static final int emoji_ios_1f5e1=0x7f080787;

    public static final int emoji_ios_1f5e3=0x7f080788;

    public static final int emoji_ios_1f5e8=0x7f080789;

    public static final int emoji_ios_1f5ef=0x7f08078a;

    public static final int emoji_ios_1f5f3=0x7f08078b;

    public static final int emoji_ios_1f5fa=0x7f08078c;

    public static final int emoji_ios_1f5fb=0x7f08078d;

    public static final int emoji_ios_1f5fc=0x7f08078e;

    public static final int emoji_ios_1f5fd=0x7f08078f;

    public static final int emoji_ios_1f5fe=0x7f080790;

    public static final int emoji_ios_1f5ff=0x7f080791;

    public static final int emoji_ios_1f600=0x7f080792;

    public static final int emoji_ios_1f601=0x7f080793;

    public static final int emoji_ios_1f602=0x7f080794;

    public static final int emoji_ios_1f603=0x7f080795;

    public static final int emoji_ios_1f604=0x7f080796;

    public static final int emoji_ios_1f605=0x7f080797;

    public static final int emoji_ios_1f606=0x7f080798;

    public static final int emoji_ios_1f607=0x7f080799;

    public static final int emoji_ios_1f608=0x7f08079a;

    public static final int emoji_ios_1f609=0x7f08079b;

    public static final int emoji_ios_1f60a=0x7f08079c;

    public static final int emoji_ios_1f60b=0x7f08079d;

    public static final int emoji_ios_1f60c=0x7f08079e;

    public static final int emoji_ios_1f60d=0x7f08079f;

    public static final int emoji_ios_1f60e=0x7f0807a0;

    public static final int emoji_ios_1f60f=0x7f0807a1;

    public static final int emoji_ios_1f610=0x7f0807a2;

    public static final int emoji_ios_1f611=0x7f0807a3;

    public static final int emoji_ios_1f612=0x7f0807a4;

    public static final int emoji_ios_1f613=0x7f0807a5;

    public static final int emoji_ios_1f614=0x7f0807a6;

    public static final int emoji_ios_1f615=0x7f0807a7;

    public static final int emoji_ios_1f616=0x7f0807a8;

    public static final int emoji_ios_1f617=0x7f0807a9;

    public static final int emoji_ios_1f618=0x7f0807aa;

    public static final int emoji_ios_1f619=0x7f0807ab;

    public static final int emoji_ios_1f61a=0x7f0807ac;

    public static final int emoji_ios_1f61b=0x7f0807ad;

    public static final int emoji_ios_1f61c=0x7f0807ae;

    public static final int emoji_ios_1f61d=0x7f0807af;

    public static final int emoji_ios_1f61e=0x7f0807b0;

    /**
     * This constant holds 0x07b1 (1969). The next declaration continues at 0x07b2, and its
     * different indentation has no effect on the compiled class.
     */
    public static final int emoji_ios_1f61f=0x7f0807b1;

  /**
   * Drawable resource identifiers for emoji images.
   */
  public static final int emoji_ios_1f620=0x7f0807b2;
  /**
   * Fields from here are written without blank lines between them. Layout is irrelevant to Java,
   * and the values still follow on by one: 0x07b2 then 0x07b3.
   */
  public static final int emoji_ios_1f621=0x7f0807b3;
  public static final int emoji_ios_1f622=0x7f0807b4;
  public static final int emoji_ios_1f623=0x7f0807b5;
  public static final int emoji_ios_1f624=0x7f0807b6;
  public static final int emoji_ios_1f625=0x7f0807b7;
  public static final int emoji_ios_1f626=0x7f0807b8;
  public static final int emoji_ios_1f627=0x7f0807b9;
  public static final int emoji_ios_1f628=0x7f0807ba;
  public static final int emoji_ios_1f629=0x7f0807bb;
  public static final int emoji_ios_1f62a=0x7f0807bc;
  public static final int emoji_ios_1f62b=0x7f0807bd;
  public static final int emoji_ios_1f62c=0x7f0807be;
  public static final int emoji_ios_1f62d=0x7f0807bf;
  public static final int emoji_ios_1f62e=0x7f0807c0;
  public static final int emoji_ios_1f62f=0x7f0807c1;
  public static final int emoji_ios_1f630=0x7f0807c2;
  public static final int emoji_ios_1f631=0x7f0807c3;
  public static final int emoji_ios_1f632=0x7f0807c4;
  public static final int emoji_ios_1f633=0x7f0807c5;
  public static final int emoji_ios_1f634=0x7f0807c6;
  public static final int emoji_ios_1f635=0x7f0807c7;
  public static final int emoji_ios_1f636=0x7f0807c8;
  public static final int emoji_ios_1f637=0x7f0807c9;
  public static final int emoji_ios_1f638=0x7f0807ca;
  public static final int emoji_ios_1f639=0x7f0807cb;
  public static final int emoji_ios_1f63a=0x7f0807cc;
  public static final int emoji_ios_1f63b=0x7f0807cd;
  public static final int emoji_ios_1f63c=0x7f0807ce;
  public static final int emoji_ios_1f63d=0x7f0807cf;
  public static final int emoji_ios_1f63e=0x7f0807d0;
  public static final int emoji_ios_1f63f=0x7f0807d1;
  public static final int emoji_ios_1f640=0x7f0807d2;
  public static final int emoji_ios_1f641=0x7f0807d3;
  public static final int emoji_ios_1f642=0x7f0807d4;
  public static final int emoji_ios_1f643=0x7f0807d5;
  public static final int emoji_ios_1f644=0x7f0807d6;
  /**
   * emoji_ios_1f645 opens a twelve-constant group with _2642_fe0f endings, 0x07d7 to 0x07e2.
   * emoji_ios_1f646 repeats the shape at 0x07e3 to 0x07ee.
   */
  public static final int emoji_ios_1f645=0x7f0807d7;
  public static final int emoji_ios_1f645_1f3fb=0x7f0807d8;
  public static final int emoji_ios_1f645_1f3fb_200d_2642_fe0f=0x7f0807d9;
  public static final int emoji_ios_1f645_1f3fc=0x7f0807da;
  public static final int emoji_ios_1f645_1f3fc_200d_2642_fe0f=0x7f0807db;
  public static final int emoji_ios_1f645_1f3fd=0x7f0807dc;
  public static final int emoji_ios_1f645_1f3fd_200d_2642_fe0f=0x7f0807dd;
  public static final int emoji_ios_1f645_1f3fe=0x7f0807de;
  public static final int emoji_ios_1f645_1f3fe_200d_2642_fe0f=0x7f0807df;
  public static final int emoji_ios_1f645_1f3ff=0x7f0807e0;
  public static final int emoji_ios_1f645_1f3ff_200d_2642_fe0f=0x7f0807e1;
  public static final int emoji_ios_1f645_200d_2642_fe0f=0x7f0807e2;
  public static final int emoji_ios_1f646=0x7f0807e3;
  public static final int emoji_ios_1f646_1f3fb=0x7f0807e4;
  public static final int emoji_ios_1f646_1f3fb_200d_2642_fe0f=0x7f0807e5;
  public static final int emoji_ios_1f646_1f3fc=0x7f0807e6;
  public static final int emoji_ios_1f646_1f3fc_200d_2642_fe0f=0x7f0807e7;
  public static final int emoji_ios_1f646_1f3fd=0x7f0807e8;
  public static final int emoji_ios_1f646_1f3fd_200d_2642_fe0f=0x7f0807e9;
  public static final int emoji_ios_1f646_1f3fe=0x7f0807ea;
  public static final int emoji_ios_1f646_1f3fe_200d_2642_fe0f=0x7f0807eb;
  public static final int emoji_ios_1f646_1f3ff=0x7f0807ec;
  public static final int emoji_ios_1f646_1f3ff_200d_2642_fe0f=0x7f0807ed;
  public static final int emoji_ios_1f646_200d_2642_fe0f=0x7f0807ee;
  /**
   * emoji_ios_1f647 uses _2640_fe0f endings but the same twelve-constant shape, 0x07ef to 0x07fa.
   */
  public static final int emoji_ios_1f647=0x7f0807ef;
  public static final int emoji_ios_1f647_1f3fb=0x7f0807f0;
  public static final int emoji_ios_1f647_1f3fb_200d_2640_fe0f=0x7f0807f1;
  public static final int emoji_ios_1f647_1f3fc=0x7f0807f2;
  public static final int emoji_ios_1f647_1f3fc_200d_2640_fe0f=0x7f0807f3;
  public static final int emoji_ios_1f647_1f3fd=0x7f0807f4;
  public static final int emoji_ios_1f647_1f3fd_200d_2640_fe0f=0x7f0807f5;
  public static final int emoji_ios_1f647_1f3fe=0x7f0807f6;
  public static final int emoji_ios_1f647_1f3fe_200d_2640_fe0f=0x7f0807f7;
  public static final int emoji_ios_1f647_1f3ff=0x7f0807f8;
  public static final int emoji_ios_1f647_1f3ff_200d_2640_fe0f=0x7f0807f9;
  public static final int emoji_ios_1f647_200d_2640_fe0f=0x7f0807fa;
  public static final int emoji_ios_1f648=0x7f0807fb;
  public static final int emoji_ios_1f649=0x7f0807fc;
  public static final int emoji_ios_1f64a=0x7f0807fd;
  public static final int emoji_ios_1f64b=0x7f0807fe;
  public static final int emoji_ios_1f64b_1f3fb=0x7f0807ff;
  /**
   * 0x07ff (2047) on the constant above is followed by 0x0800 (2048) here. The entry index is an
   * ordinary count, so this crossing means nothing more.
   */
  public static final int emoji_ios_1f64b_1f3fb_200d_2642_fe0f=0x7f080800;
  public static final int emoji_ios_1f64b_1f3fc=0x7f080801;
  public static final int emoji_ios_1f64b_1f3fc_200d_2642_fe0f=0x7f080802;
  public static final int emoji_ios_1f64b_1f3fd=0x7f080803;
  public static final int emoji_ios_1f64b_1f3fd_200d_2642_fe0f=0x7f080804;
  public static final int emoji_ios_1f64b_1f3fe=0x7f080805;
  public static final int emoji_ios_1f64b_1f3fe_200d_2642_fe0f=0x7f080806;
  public static final int emoji_ios_1f64b_1f3ff=0x7f080807;
  public static final int emoji_ios_1f64b_1f3ff_200d_2642_fe0f=0x7f080808;
  public static final int emoji_ios_1f64b_200d_2642_fe0f=0x7f080809;
  /**
   * emoji_ios_1f64c is six constants, 0x080a to 0x080f, between the twelve-constant groups of
   * emoji_ios_1f64b and emoji_ios_1f64d.
   */
  public static final int emoji_ios_1f64c=0x7f08080a;
  public static final int emoji_ios_1f64c_1f3fb=0x7f08080b;
  public static final int emoji_ios_1f64c_1f3fc=0x7f08080c;
  public static final int emoji_ios_1f64c_1f3fd=0x7f08080d;
  public static final int emoji_ios_1f64c_1f3fe=0x7f08080e;
  public static final int emoji_ios_1f64c_1f3ff=0x7f08080f;
  public static final int emoji_ios_1f64d=0x7f080810;
  public static final int emoji_ios_1f64d_1f3fb=0x7f080811;
  public static final int emoji_ios_1f64d_1f3fb_200d_2642_fe0f=0x7f080812;
  public static final int emoji_ios_1f64d_1f3fc=0x7f080813;
  public static final int emoji_ios_1f64d_1f3fc_200d_2642_fe0f=0x7f080814;
  public static final int emoji_ios_1f64d_1f3fd=0x7f080815;
  public static final int emoji_ios_1f64d_1f3fd_200d_2642_fe0f=0x7f080816;
  public static final int emoji_ios_1f64d_1f3fe=0x7f080817;
  public static final int emoji_ios_1f64d_1f3fe_200d_2642_fe0f=0x7f080818;
  public static final int emoji_ios_1f64d_1f3ff=0x7f080819;
  public static final int emoji_ios_1f64d_1f3ff_200d_2642_fe0f=0x7f08081a;
  public static final int emoji_ios_1f64d_200d_2642_fe0f=0x7f08081b;
  /**
   * emoji_ios_1f64e covers 0x081c to 0x0827 and emoji_ios_1f64f's six constants end at 0x082d, so
   * emoji_ios_1f680 takes 0x082e.
   */
  public static final int emoji_ios_1f64e=0x7f08081c;
  public static final int emoji_ios_1f64e_1f3fb=0x7f08081d;
  public static final int emoji_ios_1f64e_1f3fb_200d_2642_fe0f=0x7f08081e;
  public static final int emoji_ios_1f64e_1f3fc=0x7f08081f;
  public static final int emoji_ios_1f64e_1f3fc_200d_2642_fe0f=0x7f080820;
  public static final int emoji_ios_1f64e_1f3fd=0x7f080821;
  public static final int emoji_ios_1f64e_1f3fd_200d_2642_fe0f=0x7f080822;
  public static final int emoji_ios_1f64e_1f3fe=0x7f080823;
  public static final int emoji_ios_1f64e_1f3fe_200d_2642_fe0f=0x7f080824;
  public static final int emoji_ios_1f64e_1f3ff=0x7f080825;
  public static final int emoji_ios_1f64e_1f3ff_200d_2642_fe0f=0x7f080826;
  public static final int emoji_ios_1f64e_200d_2642_fe0f=0x7f080827;
  public static final int emoji_ios_1f64f=0x7f080828;
  public static final int emoji_ios_1f64f_1f3fb=0x7f080829;
  public static final int emoji_ios_1f64f_1f3fc=0x7f08082a;
  public static final int emoji_ios_1f64f_1f3fd=0x7f08082b;
  public static final int emoji_ios_1f64f_1f3fe=0x7f08082c;
  public static final int emoji_ios_1f64f_1f3ff=0x7f08082d;
  /**
   * A long run of base names begins here. The first extended group in it is emoji_ios_1f6a3,
   * twelve constants at 0x0851 to 0x085c.
   */
  public static final int emoji_ios_1f680=0x7f08082e;
  public static final int emoji_ios_1f681=0x7f08082f;
  public static final int emoji_ios_1f682=0x7f080830;
  public static final int emoji_ios_1f683=0x7f080831;
  public static final int emoji_ios_1f684=0x7f080832;
  public static final int emoji_ios_1f685=0x7f080833;
  public static final int emoji_ios_1f686=0x7f080834;
  public static final int emoji_ios_1f687=0x7f080835;
  public static final int emoji_ios_1f688=0x7f080836;
  public static final int emoji_ios_1f689=0x7f080837;
  public static final int emoji_ios_1f68a=0x7f080838;
  public static final int emoji_ios_1f68b=0x7f080839;
  public static final int emoji_ios_1f68c=0x7f08083a;
  public static final int emoji_ios_1f68d=0x7f08083b;
  public static final int emoji_ios_1f68e=0x7f08083c;
  public static final int emoji_ios_1f68f=0x7f08083d;
  public static final int emoji_ios_1f690=0x7f08083e;
  public static final int emoji_ios_1f691=0x7f08083f;
  public static final int emoji_ios_1f692=0x7f080840;
  public static final int emoji_ios_1f693=0x7f080841;
  public static final int emoji_ios_1f694=0x7f080842;
  public static final int emoji_ios_1f695=0x7f080843;
  public static final int emoji_ios_1f696=0x7f080844;
  public static final int emoji_ios_1f697=0x7f080845;
  public static final int emoji_ios_1f698=0x7f080846;
  public static final int emoji_ios_1f699=0x7f080847;
  public static final int emoji_ios_1f69a=0x7f080848;
  public static final int emoji_ios_1f69b=0x7f080849;
  public static final int emoji_ios_1f69c=0x7f08084a;
  public static final int emoji_ios_1f69d=0x7f08084b;
  public static final int emoji_ios_1f69e=0x7f08084c;
  public static final int emoji_ios_1f69f=0x7f08084d;
  public static final int emoji_ios_1f6a0=0x7f08084e;
  public static final int emoji_ios_1f6a1=0x7f08084f;
  public static final int emoji_ios_1f6a2=0x7f080850;
  public static final int emoji_ios_1f6a3=0x7f080851;
  public static final int emoji_ios_1f6a3_1f3fb=0x7f080852;
  public static final int emoji_ios_1f6a3_1f3fb_200d_2640_fe0f=0x7f080853;
  public static final int emoji_ios_1f6a3_1f3fc=0x7f080854;
  public static final int emoji_ios_1f6a3_1f3fc_200d_2640_fe0f=0x7f080855;
  public static final int emoji_ios_1f6a3_1f3fd=0x7f080856;
  public static final int emoji_ios_1f6a3_1f3fd_200d_2640_fe0f=0x7f080857;
  public static final int emoji_ios_1f6a3_1f3fe=0x7f080858;
  public static final int emoji_ios_1f6a3_1f3fe_200d_2640_fe0f=0x7f080859;
  public static final int emoji_ios_1f6a3_1f3ff=0x7f08085a;
  public static final int emoji_ios_1f6a3_1f3ff_200d_2640_fe0f=0x7f08085b;
  public static final int emoji_ios_1f6a3_200d_2640_fe0f=0x7f08085c;
  public static final int emoji_ios_1f6a4=0x7f08085d;
  public static final int emoji_ios_1f6a5=0x7f08085e;
  public static final int emoji_ios_1f6a6=0x7f08085f;
  public static final int emoji_ios_1f6a7=0x7f080860;
  public static final int emoji_ios_1f6a8=0x7f080861;
  public static final int emoji_ios_1f6a9=0x7f080862;
  public static final int emoji_ios_1f6aa=0x7f080863;
  public static final int emoji_ios_1f6ab=0x7f080864;
  public static final int emoji_ios_1f6ac=0x7f080865;
  public static final int emoji_ios_1f6ad=0x7f080866;
  public static final int emoji_ios_1f6ae=0x7f080867;
  public static final int emoji_ios_1f6af=0x7f080868;
  public static final int emoji_ios_1f6b0=0x7f080869;
  public static final int emoji_ios_1f6b1=0x7f08086a;
  public static final int emoji_ios_1f6b2=0x7f08086b;
  public static final int emoji_ios_1f6b3=0x7f08086c;
  /**
   * emoji_ios_1f6b4, emoji_ios_1f6b5 and emoji_ios_1f6b6 are twelve-constant groups starting at
   * 0x086d, 0x0879 and 0x0885, a stride of 0x0c.
   */
  public static final int emoji_ios_1f6b4=0x7f08086d;
  public static final int emoji_ios_1f6b4_1f3fb=0x7f08086e;
  public static final int emoji_ios_1f6b4_1f3fb_200d_2640_fe0f=0x7f08086f;
  public static final int emoji_ios_1f6b4_1f3fc=0x7f080870;
  public static final int emoji_ios_1f6b4_1f3fc_200d_2640_fe0f=0x7f080871;
  public static final int emoji_ios_1f6b4_1f3fd=0x7f080872;
  public static final int emoji_ios_1f6b4_1f3fd_200d_2640_fe0f=0x7f080873;
  public static final int emoji_ios_1f6b4_1f3fe=0x7f080874;
  public static final int emoji_ios_1f6b4_1f3fe_200d_2640_fe0f=0x7f080875;
  public static final int emoji_ios_1f6b4_1f3ff=0x7f080876;
  public static final int emoji_ios_1f6b4_1f3ff_200d_2640_fe0f=0x7f080877;
  public static final int emoji_ios_1f6b4_200d_2640_fe0f=0x7f080878;
  public static final int emoji_ios_1f6b5=0x7f080879;
  public static final int emoji_ios_1f6b5_1f3fb=0x7f08087a;
  public static final int emoji_ios_1f6b5_1f3fb_200d_2640_fe0f=0x7f08087b;
  public static final int emoji_ios_1f6b5_1f3fc=0x7f08087c;
  public static final int emoji_ios_1f6b5_1f3fc_200d_2640_fe0f=0x7f08087d;
  public static final int emoji_ios_1f6b5_1f3fd=0x7f08087e;
  public static final int emoji_ios_1f6b5_1f3fd_200d_2640_fe0f=0x7f08087f;
  public static final int emoji_ios_1f6b5_1f3fe=0x7f080880;
  public static final int emoji_ios_1f6b5_1f3fe_200d_2640_fe0f=0x7f080881;
  public static final int emoji_ios_1f6b5_1f3ff=0x7f080882;
  public static final int emoji_ios_1f6b5_1f3ff_200d_2640_fe0f=0x7f080883;
  public static final int emoji_ios_1f6b5_200d_2640_fe0f=0x7f080884;
  public static final int emoji_ios_1f6b6=0x7f080885;
  public static final int emoji_ios_1f6b6_1f3fb=0x7f080886;
  public static final int emoji_ios_1f6b6_1f3fb_200d_2640_fe0f=0x7f080887;
  public static final int emoji_ios_1f6b6_1f3fc=0x7f080888;
  public static final int emoji_ios_1f6b6_1f3fc_200d_2640_fe0f=0x7f080889;
  public static final int emoji_ios_1f6b6_1f3fd=0x7f08088a;
  public static final int emoji_ios_1f6b6_1f3fd_200d_2640_fe0f=0x7f08088b;
  public static final int emoji_ios_1f6b6_1f3fe=0x7f08088c;
  public static final int emoji_ios_1f6b6_1f3fe_200d_2640_fe0f=0x7f08088d;
  public static final int emoji_ios_1f6b6_1f3ff=0x7f08088e;
  public static final int emoji_ios_1f6b6_1f3ff_200d_2640_fe0f=0x7f08088f;
  public static final int emoji_ios_1f6b6_200d_2640_fe0f=0x7f080890;
  public static final int emoji_ios_1f6b7=0x7f080891;
  public static final int emoji_ios_1f6b8=0x7f080892;
  public static final int emoji_ios_1f6b9=0x7f080893;
  public static final int emoji_ios_1f6ba=0x7f080894;
  public static final int emoji_ios_1f6bb=0x7f080895;
  public static final int emoji_ios_1f6bc=0x7f080896;
  public static final int emoji_ios_1f6bd=0x7f080897;
  public static final int emoji_ios_1f6be=0x7f080898;
  public static final int emoji_ios_1f6bf=0x7f080899;
  /**
   * emoji_ios_1f6c0 and its five two-segment names take 0x089a to 0x089f.
   */
  public static final int emoji_ios_1f6c0=0x7f08089a;
  public static final int emoji_ios_1f6c0_1f3fb=0x7f08089b;
  public static final int emoji_ios_1f6c0_1f3fc=0x7f08089c;
  public static final int emoji_ios_1f6c0_1f3fd=0x7f08089d;
  public static final int emoji_ios_1f6c0_1f3fe=0x7f08089e;
  public static final int emoji_ios_1f6c0_1f3ff=0x7f08089f;
  public static final int emoji_ios_1f6c1=0x7f0808a0;
  public static final int emoji_ios_1f6c2=0x7f0808a1;
  public static final int emoji_ios_1f6c3=0x7f0808a2;
  public static final int emoji_ios_1f6c4=0x7f0808a3;
  public static final int emoji_ios_1f6c5=0x7f0808a4;
  public static final int emoji_ios_1f6cb=0x7f0808a5;
  public static final int emoji_ios_1f6cc=0x7f0808a6;
  public static final int emoji_ios_1f6cd=0x7f0808a7;
  public static final int emoji_ios_1f6ce=0x7f0808a8;
  public static final int emoji_ios_1f6cf=0x7f0808a9;
  public static final int emoji_ios_1f6d0=0x7f0808aa;
  public static final int emoji_ios_1f6d1=0x7f0808ab;
  public static final int emoji_ios_1f6d2=0x7f0808ac;
  public static final int emoji_ios_1f6e0=0x7f0808ad;
  public static final int emoji_ios_1f6e1=0x7f0808ae;
  public static final int emoji_ios_1f6e2=0x7f0808af;
  public static final int emoji_ios_1f6e3=0x7f0808b0;
  public static final int emoji_ios_1f6e4=0x7f0808b1;
  public static final int emoji_ios_1f6e5=0x7f0808b2;
  public static final int emoji_ios_1f6e9=0x7f0808b3;
  public static final int emoji_ios_1f6eb=0x7f0808b4;
  public static final int emoji_ios_1f6ec=0x7f0808b5;
  public static final int emoji_ios_1f6f0=0x7f0808b6;
  public static final int emoji_ios_1f6f3=0x7f0808b7;
  public static final int emoji_ios_1f6f4=0x7f0808b8;
  public static final int emoji_ios_1f6f5=0x7f0808b9;
  public static final int emoji_ios_1f6f6=0x7f0808ba;
  /**
   * emoji_ios_1f910 follows emoji_ios_1f6f6 because the third hex digit is '9' against '6'. Its
   * value, 0x08bb, is one above 0x08ba.
   */
  public static final int emoji_ios_1f910=0x7f0808bb;
  public static final int emoji_ios_1f911=0x7f0808bc;
  public static final int emoji_ios_1f912=0x7f0808bd;
  public static final int emoji_ios_1f913=0x7f0808be;
  public static final int emoji_ios_1f914=0x7f0808bf;
  public static final int emoji_ios_1f915=0x7f0808c0;
  public static final int emoji_ios_1f916=0x7f0808c1;
  public static final int emoji_ios_1f917=0x7f0808c2;
  /**
   * Five six-constant groups, emoji_ios_1f918 through emoji_ios_1f91c, start at 0x08c3, 0x08c9,
   * 0x08cf, 0x08d5 and 0x08db.
   */
  public static final int emoji_ios_1f918=0x7f0808c3;
  public static final int emoji_ios_1f918_1f3fb=0x7f0808c4;
  public static final int emoji_ios_1f918_1f3fc=0x7f0808c5;
  public static final int emoji_ios_1f918_1f3fd=0x7f0808c6;
  public static final int emoji_ios_1f918_1f3fe=0x7f0808c7;
  public static final int emoji_ios_1f918_1f3ff=0x7f0808c8;
  public static final int emoji_ios_1f919=0x7f0808c9;
  public static final int emoji_ios_1f919_1f3fb=0x7f0808ca;
  public static final int emoji_ios_1f919_1f3fc=0x7f0808cb;
  public static final int emoji_ios_1f919_1f3fd=0x7f0808cc;
  public static final int emoji_ios_1f919_1f3fe=0x7f0808cd;
  public static final int emoji_ios_1f919_1f3ff=0x7f0808ce;
  public static final int emoji_ios_1f91a=0x7f0808cf;
  public static final int emoji_ios_1f91a_1f3fb=0x7f0808d0;
  public static final int emoji_ios_1f91a_1f3fc=0x7f0808d1;
  public static final int emoji_ios_1f91a_1f3fd=0x7f0808d2;
  public static final int emoji_ios_1f91a_1f3fe=0x7f0808d3;
  public static final int emoji_ios_1f91a_1f3ff=0x7f0808d4;
  public static final int emoji_ios_1f91b=0x7f0808d5;
  public static final int emoji_ios_1f91b_1f3fb=0x7f0808d6;
  public static final int emoji_ios_1f91b_1f3fc=0x7f0808d7;
  public static final int emoji_ios_1f91b_1f3fd=0x7f0808d8;
  public static final int emoji_ios_1f91b_1f3fe=0x7f0808d9;
  public static final int emoji_ios_1f91b_1f3ff=0x7f0808da;
  public static final int emoji_ios_1f91c=0x7f0808db;
  public static final int emoji_ios_1f91c_1f3fb=0x7f0808dc;
  public static final int emoji_ios_1f91c_1f3fc=0x7f0808dd;
  public static final int emoji_ios_1f91c_1f3fd=0x7f0808de;
  public static final int emoji_ios_1f91c_1f3fe=0x7f0808df;
  public static final int emoji_ios_1f91c_1f3ff=0x7f0808e0;
  public static final int emoji_ios_1f91d=0x7f0808e1;
  public static final int emoji_ios_1f91e=0x7f0808e2;
  public static final int emoji_ios_1f91e_1f3fb=0x7f0808e3;
  public static final int emoji_ios_1f91e_1f3fc=0x7f0808e4;
  public static final int emoji_ios_1f91e_1f3fd=0x7f0808e5;
  public static final int emoji_ios_1f91e_1f3fe=0x7f0808e6;
  public static final int emoji_ios_1f91e_1f3ff=0x7f0808e7;
  public static final int emoji_ios_1f920=0x7f0808e8;
  public static final int emoji_ios_1f921=0x7f0808e9;

    /**
     * 0x08ea (2282) continues directly from 0x08e9; only the indentation changes.
     */
    public static final int emoji_ios_1f922=0x7f0808ea;
    public static final int emoji_ios_1f923=0x7f0808eb;
    public static final int emoji_ios_1f924=0x7f0808ec;
    public static final int emoji_ios_1f925=0x7f0808ed;
    /**
     * A …_2640_fe0f name sorts before the matching …_2642_fe0f name because the fourth character
     * of that segment is '0' against '2'. So each …_1f3fX prefix contributes a pair in that order:
     * ten names at 0x08ee to 0x08f7, then two …_200d_… names at 0x08f8 and 0x08f9.
     */
    public static final int emoji_ios_1f926_1f3fb_200d_2640_fe0f=0x7f0808ee;
    public static final int emoji_ios_1f926_1f3fb_200d_2642_fe0f=0x7f0808ef;
    public static final int emoji_ios_1f926_1f3fc_200d_2640_fe0f=0x7f0808f0;
    public static final int emoji_ios_1f926_1f3fc_200d_2642_fe0f=0x7f0808f1;
    public static final int emoji_ios_1f926_1f3fd_200d_2640_fe0f=0x7f0808f2;
    public static final int emoji_ios_1f926_1f3fd_200d_2642_fe0f=0x7f0808f3;
    public static final int emoji_ios_1f926_1f3fe_200d_2640_fe0f=0x7f0808f4;
    public static final int emoji_ios_1f926_1f3fe_200d_2642_fe0f=0x7f0808f5;
    public static final int emoji_ios_1f926_1f3ff_200d_2640_fe0f=0x7f0808f6;
    public static final int emoji_ios_1f926_1f3ff_200d_2642_fe0f=0x7f0808f7;
    public static final int emoji_ios_1f926_200d_2640_fe0f=0x7f0808f8;
    public static final int emoji_ios_1f926_200d_2642_fe0f=0x7f0808f9;
    public static final int emoji_ios_1f927=0x7f0808fa;
    /**
     * Five six-constant groups follow: emoji_ios_1f930, emoji_ios_1f933, emoji_ios_1f934,
     * emoji_ios_1f935 and emoji_ios_1f936, at 0x08fb, 0x0901, 0x0907, 0x090d and 0x0913.
     */
    public static final int emoji_ios_1f930=0x7f0808fb;
    public static final int emoji_ios_1f930_1f3fb=0x7f0808fc;
    public static final int emoji_ios_1f930_1f3fc=0x7f0808fd;
    public static final int emoji_ios_1f930_1f3fd=0x7f0808fe;
    public static final int emoji_ios_1f930_1f3fe=0x7f0808ff;
    public static final int emoji_ios_1f930_1f3ff=0x7f080900;
    public static final int emoji_ios_1f933=0x7f080901;
    public static final int emoji_ios_1f933_1f3fb=0x7f080902;
    public static final int emoji_ios_1f933_1f3fc=0x7f080903;
    public static final int emoji_ios_1f933_1f3fd=0x7f080904;
    public static final int emoji_ios_1f933_1f3fe=0x7f080905;
    public static final int emoji_ios_1f933_1f3ff=0x7f080906;
    public static final int emoji_ios_1f934=0x7f080907;
    public static final int emoji_ios_1f934_1f3fb=0x7f080908;
    public static final int emoji_ios_1f934_1f3fc=0x7f080909;
    public static final int emoji_ios_1f934_1f3fd=0x7f08090a;
    public static final int emoji_ios_1f934_1f3fe=0x7f08090b;
    public static final int emoji_ios_1f934_1f3ff=0x7f08090c;
    public static final int emoji_ios_1f935=0x7f08090d;
    public static final int emoji_ios_1f935_1f3fb=0x7f08090e;
    public static final int emoji_ios_1f935_1f3fc=0x7f08090f;
    public static final int emoji_ios_1f935_1f3fd=0x7f080910;
    public static final int emoji_ios_1f935_1f3fe=0x7f080911;
    public static final int emoji_ios_1f935_1f3ff=0x7f080912;
    public static final int emoji_ios_1f936=0x7f080913;
    public static final int emoji_ios_1f936_1f3fb=0x7f080914;
    public static final int emoji_ios_1f936_1f3fc=0x7f080915;
    public static final int emoji_ios_1f936_1f3fd=0x7f080916;
    public static final int emoji_ios_1f936_1f3fe=0x7f080917;
    public static final int emoji_ios_1f936_1f3ff=0x7f080918;
    /**
     * emoji_ios_1f937, emoji_ios_1f938 and emoji_ios_1f939 each take twelve constants in paired
     * _2640/_2642 order, starting at 0x0919, 0x0925 and 0x0931, a stride of 0x0c.
     */
    public static final int emoji_ios_1f937_1f3fb_200d_2640_fe0f=0x7f080919;
    public static final int emoji_ios_1f937_1f3fb_200d_2642_fe0f=0x7f08091a;
    public static final int emoji_ios_1f937_1f3fc_200d_2640_fe0f=0x7f08091b;
    public static final int emoji_ios_1f937_1f3fc_200d_2642_fe0f=0x7f08091c;
    public static final int emoji_ios_1f937_1f3fd_200d_2640_fe0f=0x7f08091d;
    public static final int emoji_ios_1f937_1f3fd_200d_2642_fe0f=0x7f08091e;
    public static final int emoji_ios_1f937_1f3fe_200d_2640_fe0f=0x7f08091f;
    public static final int emoji_ios_1f937_1f3fe_200d_2642_fe0f=0x7f080920;
    public static final int emoji_ios_1f937_1f3ff_200d_2640_fe0f=0x7f080921;
    public static final int emoji_ios_1f937_1f3ff_200d_2642_fe0f=0x7f080922;
    public static final int emoji_ios_1f937_200d_2640_fe0f=0x7f080923;
    public static final int emoji_ios_1f937_200d_2642_fe0f=0x7f080924;
    public static final int emoji_ios_1f938_1f3fb_200d_2640_fe0f=0x7f080925;
    public static final int emoji_ios_1f938_1f3fb_200d_2642_fe0f=0x7f080926;
    public static final int emoji_ios_1f938_1f3fc_200d_2640_fe0f=0x7f080927;
    public static final int emoji_ios_1f938_1f3fc_200d_2642_fe0f=0x7f080928;
    public static final int emoji_ios_1f938_1f3fd_200d_2640_fe0f=0x7f080929;
    public static final int emoji_ios_1f938_1f3fd_200d_2642_fe0f=0x7f08092a;
    public static final int emoji_ios_1f938_1f3fe_200d_2640_fe0f=0x7f08092b;
    public static final int emoji_ios_1f938_1f3fe_200d_2642_fe0f=0x7f08092c;
    public static final int emoji_ios_1f938_1f3ff_200d_2640_fe0f=0x7f08092d;
    public static final int emoji_ios_1f938_1f3ff_200d_2642_fe0f=0x7f08092e;
    public static final int emoji_ios_1f938_200d_2640_fe0f=0x7f08092f;
    public static final int emoji_ios_1f938_200d_2642_fe0f=0x7f080930;
    public static final int emoji_ios_1f939_1f3fb_200d_2640_fe0f=0x7f080931;
    public static final int emoji_ios_1f939_1f3fb_200d_2642_fe0f=0x7f080932;
    public static final int emoji_ios_1f939_1f3fc_200d_2640_fe0f=0x7f080933;
    public static final int emoji_ios_1f939_1f3fc_200d_2642_fe0f=0x7f080934;
    public static final int emoji_ios_1f939_1f3fd_200d_2640_fe0f=0x7f080935;
    public static final int emoji_ios_1f939_1f3fd_200d_2642_fe0f=0x7f080936;
    public static final int emoji_ios_1f939_1f3fe_200d_2640_fe0f=0x7f080937;
    public static final int emoji_ios_1f939_1f3fe_200d_2642_fe0f=0x7f080938;
    public static final int emoji_ios_1f939_1f3ff_200d_2640_fe0f=0x7f080939;
    public static final int emoji_ios_1f939_1f3ff_200d_2642_fe0f=0x7f08093a;
    public static final int emoji_ios_1f939_200d_2640_fe0f=0x7f08093b;
    public static final int emoji_ios_1f939_200d_2642_fe0f=0x7f08093c;
    public static final int emoji_ios_1f93a=0x7f08093d;
    /**
     * emoji_ios_1f93c has two names, 0x093e and 0x093f. The twelve-constant groups of
     * emoji_ios_1f93d and emoji_ios_1f93e follow at 0x0940 and 0x094c.
     */
    public static final int emoji_ios_1f93c_200d_2640_fe0f=0x7f08093e;
    public static final int emoji_ios_1f93c_200d_2642_fe0f=0x7f08093f;
    public static final int emoji_ios_1f93d_1f3fb_200d_2640_fe0f=0x7f080940;
    public static final int emoji_ios_1f93d_1f3fb_200d_2642_fe0f=0x7f080941;
    public static final int emoji_ios_1f93d_1f3fc_200d_2640_fe0f=0x7f080942;
    public static final int emoji_ios_1f93d_1f3fc_200d_2642_fe0f=0x7f080943;
    public static final int emoji_ios_1f93d_1f3fd_200d_2640_fe0f=0x7f080944;
    public static final int emoji_ios_1f93d_1f3fd_200d_2642_fe0f=0x7f080945;
    public static final int emoji_ios_1f93d_1f3fe_200d_2640_fe0f=0x7f080946;
    public static final int emoji_ios_1f93d_1f3fe_200d_2642_fe0f=0x7f080947;
    public static final int emoji_ios_1f93d_1f3ff_200d_2640_fe0f=0x7f080948;
    public static final int emoji_ios_1f93d_1f3ff_200d_2642_fe0f=0x7f080949;
    public static final int emoji_ios_1f93d_200d_2640_fe0f=0x7f08094a;
    public static final int emoji_ios_1f93d_200d_2642_fe0f=0x7f08094b;
    public static final int emoji_ios_1f93e_1f3fb_200d_2640_fe0f=0x7f08094c;
    public static final int emoji_ios_1f93e_1f3fb_200d_2642_fe0f=0x7f08094d;
    public static final int emoji_ios_1f93e_1f3fc_200d_2640_fe0f=0x7f08094e;
    public static final int emoji_ios_1f93e_1f3fc_200d_2642_fe0f=0x7f08094f;
    public static final int emoji_ios_1f93e_1f3fd_200d_2640_fe0f=0x7f080950;
    public static final int emoji_ios_1f93e_1f3fd_200d_2642_fe0f=0x7f080951;
    public static final int emoji_ios_1f93e_1f3fe_200d_2640_fe0f=0x7f080952;
    public static final int emoji_ios_1f93e_1f3fe_200d_2642_fe0f=0x7f080953;
    public static final int emoji_ios_1f93e_1f3ff_200d_2640_fe0f=0x7f080954;
    public static final int emoji_ios_1f93e_1f3ff_200d_2642_fe0f=0x7f080955;
    public static final int emoji_ios_1f93e_200d_2640_fe0f=0x7f080956;
    public static final int emoji_ios_1f93e_200d_2642_fe0f=0x7f080957;
    /**
     * Base names run from here to emoji_ios_1f9c0, one index each from 0x0958 to 0x0984.
     */
    public static final int emoji_ios_1f940=0x7f080958;
    public static final int emoji_ios_1f941=0x7f080959;
    public static final int emoji_ios_1f942=0x7f08095a;
    public static final int emoji_ios_1f943=0x7f08095b;
    public static final int emoji_ios_1f944=0x7f08095c;
    public static final int emoji_ios_1f945=0x7f08095d;
    public static final int emoji_ios_1f947=0x7f08095e;
    public static final int emoji_ios_1f948=0x7f08095f;
    public static final int emoji_ios_1f949=0x7f080960;
    public static final int emoji_ios_1f94a=0x7f080961;
    public static final int emoji_ios_1f94b=0x7f080962;
    public static final int emoji_ios_1f950=0x7f080963;
    public static final int emoji_ios_1f951=0x7f080964;
    public static final int emoji_ios_1f952=0x7f080965;
    public static final int emoji_ios_1f953=0x7f080966;
    public static final int emoji_ios_1f954=0x7f080967;
    public static final int emoji_ios_1f955=0x7f080968;
    public static final int emoji_ios_1f956=0x7f080969;
    public static final int emoji_ios_1f957=0x7f08096a;
    public static final int emoji_ios_1f958=0x7f08096b;
    public static final int emoji_ios_1f959=0x7f08096c;
    public static final int emoji_ios_1f95a=0x7f08096d;
    public static final int emoji_ios_1f95b=0x7f08096e;
    public static final int emoji_ios_1f95c=0x7f08096f;
    public static final int emoji_ios_1f95d=0x7f080970;
    public static final int emoji_ios_1f95e=0x7f080971;
    public static final int emoji_ios_1f980=0x7f080972;
    public static final int emoji_ios_1f981=0x7f080973;
    public static final int emoji_ios_1f982=0x7f080974;
    public static final int emoji_ios_1f983=0x7f080975;
    public static final int emoji_ios_1f984=0x7f080976;
    public static final int emoji_ios_1f985=0x7f080977;
    public static final int emoji_ios_1f986=0x7f080978;
    public static final int emoji_ios_1f987=0x7f080979;
    public static final int emoji_ios_1f988=0x7f08097a;
    public static final int emoji_ios_1f989=0x7f08097b;
    public static final int emoji_ios_1f98a=0x7f08097c;
    public static final int emoji_ios_1f98b=0x7f08097d;
    public static final int emoji_ios_1f98c=0x7f08097e;
    public static final int emoji_ios_1f98d=0x7f08097f;
    public static final int emoji_ios_1f98e=0x7f080980;
    public static final int emoji_ios_1f98f=0x7f080981;
    public static final int emoji_ios_1f990=0x7f080982;
    public static final int emoji_ios_1f991=0x7f080983;
    /**
     * This is the last name whose code part begins with '1'. The next, emoji_ios_203c, is shorter
     * but sorts after it because '2' exceeds '1', and it takes 0x0985.
     */
    public static final int emoji_ios_1f9c0=0x7f080984;
    /**
     * From here the names have four hex digits instead of five. Character order still applies, so
     * emoji_ios_2049 follows emoji_ios_203c because the third character is '4' against '3'.
     */
    public static final int emoji_ios_203c=0x7f080985;
    public static final int emoji_ios_2049=0x7f080986;
    public static final int emoji_ios_2122=0x7f080987;
    public static final int emoji_ios_2139=0x7f080988;
    public static final int emoji_ios_2194=0x7f080989;
    public static final int emoji_ios_2195=0x7f08098a;
    public static final int emoji_ios_2196=0x7f08098b;
    public static final int emoji_ios_2197=0x7f08098c;
    public static final int emoji_ios_2198=0x7f08098d;
    public static final int emoji_ios_2199=0x7f08098e;
    public static final int emoji_ios_21a9=0x7f08098f;
    public static final int emoji_ios_21aa=0x7f080990;
    public static final int emoji_ios_231a=0x7f080991;
    public static final int emoji_ios_231b=0x7f080992;
    public static final int emoji_ios_2328=0x7f080993;
    public static final int emoji_ios_23e9=0x7f080994;
    public static final int emoji_ios_23ea=0x7f080995;
    public static final int emoji_ios_23eb=0x7f080996;
    public static final int emoji_ios_23ec=0x7f080997;
    public static final int emoji_ios_23ed=0x7f080998;
    public static final int emoji_ios_23ee=0x7f080999;
    public static final int emoji_ios_23ef=0x7f08099a;
    public static final int emoji_ios_23f0=0x7f08099b;
    public static final int emoji_ios_23f1=0x7f08099c;
    public static final int emoji_ios_23f2=0x7f08099d;
    public static final int emoji_ios_23f3=0x7f08099e;
    public static final int emoji_ios_23f8=0x7f08099f;
    public static final int emoji_ios_23f9=0x7f0809a0;
    public static final int emoji_ios_23fa=0x7f0809a1;
    public static final int emoji_ios_24c2=0x7f0809a2;
    public static final int emoji_ios_25aa=0x7f0809a3;
    public static final int emoji_ios_25ab=0x7f0809a4;
    public static final int emoji_ios_25b6=0x7f0809a5;
    public static final int emoji_ios_25c0=0x7f0809a6;
    public static final int emoji_ios_25fb=0x7f0809a7;
    public static final int emoji_ios_25fc=0x7f0809a8;
    public static final int emoji_ios_25fd=0x7f0809a9;
    public static final int emoji_ios_25fe=0x7f0809aa;
    public static final int emoji_ios_2600=0x7f0809ab;
    public static final int emoji_ios_2601=0x7f0809ac;
    public static final int emoji_ios_2602=0x7f0809ad;
    public static final int emoji_ios_2603=0x7f0809ae;
    public static final int emoji_ios_2604=0x7f0809af;
    public static final int emoji_ios_260e=0x7f0809b0;
    public static final int emoji_ios_2611=0x7f0809b1;
    public static final int emoji_ios_2614=0x7f0809b2;
    public static final int emoji_ios_2615=0x7f0809b3;
    public static final int emoji_ios_2618=0x7f0809b4;
    /**
     * emoji_ios_261d and its five two-segment names take 0x09b5 to 0x09ba.
     */
    public static final int emoji_ios_261d=0x7f0809b5;
    public static final int emoji_ios_261d_1f3fb=0x7f0809b6;
    public static final int emoji_ios_261d_1f3fc=0x7f0809b7;
    public static final int emoji_ios_261d_1f3fd=0x7f0809b8;
    public static final int emoji_ios_261d_1f3fe=0x7f0809b9;
    public static final int emoji_ios_261d_1f3ff=0x7f0809ba;
    public static final int emoji_ios_2620=0x7f0809bb;
    public static final int emoji_ios_2622=0x7f0809bc;
    public static final int emoji_ios_2623=0x7f0809bd;
    public static final int emoji_ios_2626=0x7f0809be;
    public static final int emoji_ios_262a=0x7f0809bf;
    public static final int emoji_ios_262e=0x7f0809c0;
    public static final int emoji_ios_262f=0x7f0809c1;
    public static final int emoji_ios_2638=0x7f0809c2;
    public static final int emoji_ios_2639=0x7f0809c3;
    public static final int emoji_ios_263a=0x7f0809c4;
    public static final int emoji_ios_2648=0x7f0809c5;
    public static final int emoji_ios_2649=0x7f0809c6;
    public static final int emoji_ios_264a=0x7f0809c7;
    public static final int emoji_ios_264b=0x7f0809c8;
    public static final int emoji_ios_264c=0x7f0809c9;
    public static final int emoji_ios_264d=0x7f0809ca;
    public static final int emoji_ios_264e=0x7f0809cb;
    public static final int emoji_ios_264f=0x7f0809cc;
    public static final int emoji_ios_2650=0x7f0809cd;
    public static final int emoji_ios_2651=0x7f0809ce;
    public static final int emoji_ios_2652=0x7f0809cf;
    public static final int emoji_ios_2653=0x7f0809d0;
    public static final int emoji_ios_2660=0x7f0809d1;
    public static final int emoji_ios_2663=0x7f0809d2;
    public static final int emoji_ios_2665=0x7f0809d3;
    public static final int emoji_ios_2666=0x7f0809d4;
    public static final int emoji_ios_2668=0x7f0809d5;
    public static final int emoji_ios_267b=0x7f0809d6;
    public static final int emoji_ios_267f=0x7f0809d7;
    public static final int emoji_ios_2692=0x7f0809d8;
    public static final int emoji_ios_2693=0x7f0809d9;
    public static final int emoji_ios_2694=0x7f0809da;
    public static final int emoji_ios_2696=0x7f0809db;
    public static final int emoji_ios_2697=0x7f0809dc;
    public static final int emoji_ios_2699=0x7f0809dd;
    public static final int emoji_ios_269b=0x7f0809de;
    public static final int emoji_ios_269c=0x7f0809df;
    public static final int emoji_ios_26a0=0x7f0809e0;
    public static final int emoji_ios_26a1=0x7f0809e1;
    public static final int emoji_ios_26aa=0x7f0809e2;
    public static final int emoji_ios_26ab=0x7f0809e3;
    public static final int emoji_ios_26b0=0x7f0809e4;
    public static final int emoji_ios_26b1=0x7f0809e5;
    public static final int emoji_ios_26bd=0x7f0809e6;
    public static final int emoji_ios_26be=0x7f0809e7;
    public static final int emoji_ios_26c4=0x7f0809e8;
    public static final int emoji_ios_26c5=0x7f0809e9;
    public static final int emoji_ios_26c8=0x7f0809ea;
    public static final int emoji_ios_26ce=0x7f0809eb;
    public static final int emoji_ios_26cf=0x7f0809ec;
    public static final int emoji_ios_26d1=0x7f0809ed;
    public static final int emoji_ios_26d3=0x7f0809ee;
    public static final int emoji_ios_26d4=0x7f0809ef;
    public static final int emoji_ios_26e9=0x7f0809f0;
    public static final int emoji_ios_26ea=0x7f0809f1;
    public static final int emoji_ios_26f0=0x7f0809f2;
    public static final int emoji_ios_26f1=0x7f0809f3;
    public static final int emoji_ios_26f2=0x7f0809f4;
    public static final int emoji_ios_26f3=0x7f0809f5;
    public static final int emoji_ios_26f4=0x7f0809f6;
    public static final int emoji_ios_26f5=0x7f0809f7;
    public static final int emoji_ios_26f7=0x7f0809f8;
    public static final int emoji_ios_26f8=0x7f0809f9;
    /**
     * The emoji_ios_26f9 group has twelve constants, 0x09fa to 0x0a05. Its _fe0f_… name sorts
     * last, as in the emoji_ios_1f3cb and emoji_ios_1f575 groups.
     */
    public static final int emoji_ios_26f9=0x7f0809fa;
    public static final int emoji_ios_26f9_1f3fb=0x7f0809fb;
    public static final int emoji_ios_26f9_1f3fb_200d_2640_fe0f=0x7f0809fc;
    public static final int emoji_ios_26f9_1f3fc=0x7f0809fd;
    public static final int emoji_ios_26f9_1f3fc_200d_2640_fe0f=0x7f0809fe;
    public static final int emoji_ios_26f9_1f3fd=0x7f0809ff;
    /**
     * 0x09ff (2559) is followed by 0x0a00 (2560) in the middle of this group. The group is
     * unaffected, because the value is only the running count.
     */
    public static final int emoji_ios_26f9_1f3fd_200d_2640_fe0f=0x7f080a00;
    public static final int emoji_ios_26f9_1f3fe=0x7f080a01;
    public static final int emoji_ios_26f9_1f3fe_200d_2640_fe0f=0x7f080a02;
    public static final int emoji_ios_26f9_1f3ff=0x7f080a03;
    public static final int emoji_ios_26f9_1f3ff_200d_2640_fe0f=0x7f080a04;
    public static final int emoji_ios_26f9_fe0f_200d_2640_fe0f=0x7f080a05;
    public static final int emoji_ios_26fa=0x7f080a06;
    public static final int emoji_ios_26fd=0x7f080a07;
    public static final int emoji_ios_2702=0x7f080a08;
    public static final int emoji_ios_2705=0x7f080a09;
    public static final int emoji_ios_2708=0x7f080a0a;
    public static final int emoji_ios_2709=0x7f080a0b;
    /**
     * Four six-constant groups, emoji_ios_270a through emoji_ios_270d, start at 0x0a0c, 0x0a12,
     * 0x0a18 and 0x0a1e.
     */
    public static final int emoji_ios_270a=0x7f080a0c;
    public static final int emoji_ios_270a_1f3fb=0x7f080a0d;
    public static final int emoji_ios_270a_1f3fc=0x7f080a0e;
    public static final int emoji_ios_270a_1f3fd=0x7f080a0f;
    public static final int emoji_ios_270a_1f3fe=0x7f080a10;
    public static final int emoji_ios_270a_1f3ff=0x7f080a11;
    public static final int emoji_ios_270b=0x7f080a12;
    public static final int emoji_ios_270b_1f3fb=0x7f080a13;
    public static final int emoji_ios_270b_1f3fc=0x7f080a14;
    public static final int emoji_ios_270b_1f3fd=0x7f080a15;
    public static final int emoji_ios_270b_1f3fe=0x7f080a16;
    public static final int emoji_ios_270b_1f3ff=0x7f080a17;
    public static final int emoji_ios_270c=0x7f080a18;
    public static final int emoji_ios_270c_1f3fb=0x7f080a19;
    public static final int emoji_ios_270c_1f3fc=0x7f080a1a;
    public static final int emoji_ios_270c_1f3fd=0x7f080a1b;
    public static final int emoji_ios_270c_1f3fe=0x7f080a1c;
    public static final int emoji_ios_270c_1f3ff=0x7f080a1d;
    public static final int emoji_ios_270d=0x7f080a1e;
    public static final int emoji_ios_270d_1f3fb=0x7f080a1f;
    public static final int emoji_ios_270d_1f3fc=0x7f080a20;
    public static final int emoji_ios_270d_1f3fd=0x7f080a21;
    public static final int emoji_ios_270d_1f3fe=0x7f080a22;
    public static final int emoji_ios_270d_1f3ff=0x7f080a23;
    public static final int emoji_ios_270f=0x7f080a24;
    public static final int emoji_ios_2712=0x7f080a25;
    public static final int emoji_ios_2714=0x7f080a26;
    public static final int emoji_ios_2716=0x7f080a27;
    public static final int emoji_ios_271d=0x7f080a28;
    public static final int emoji_ios_2721=0x7f080a29;
    public static final int emoji_ios_2728=0x7f080a2a;
    public static final int emoji_ios_2733=0x7f080a2b;
    public static final int emoji_ios_2734=0x7f080a2c;
    /**
     * The final constant holds 0x7f080a2d (2131233325), and its entry index 0x0a2d (2605) is the
     * largest in the class. Every value here therefore lies between 0x7f0802c5 and 0x7f080a2d
     * inclusive: a range of 0x0a2d − 0x02c5 + 1 = 1897 index values, of which these 1592 constants
     * hold one each.
     */
    public static final int emoji_ios_2744=0x7f080a2d;
}
