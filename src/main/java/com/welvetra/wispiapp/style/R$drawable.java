package com.welvetra.wispiapp.style;

// Generated drawable resource constants, which map emoji image names to their resource IDs.
public final class R$drawable {
    /**
     * Each name after emoji_ios_ lists the emoji's Unicode code points in lowercase hex, joined by
     * underscores. Two code points from 1f1e6 to 1f1ff are a pair of regional indicator letters,
     * which Unicode shows as one flag. For example, 1f1f9 and 1f1e9 are the letters T and D,
     * matching the 🇹🇩 beside it. Code that builds a name from a string must split it into code
     * points, not UTF-16 chars, and print each in hex without leading zeros.
     */
    public static final int emoji_ios_1f1f9_1f1e9 = 0x7f0802c5;  // 🇹🇩
    public static final int emoji_ios_1f1f9_1f1eb = 0x7f0802c6;  // 🇹🇫
    public static final int emoji_ios_1f1f9_1f1ec = 0x7f0802c7;  // 🇹🇬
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
     * Names are in plain string order, not numeric order, and the IDs follow that order. So every
     * two-code-point flag name starting 1f1f9 sorts before the single code point 1f201, because
     * the underscore tail is compared only after 1f1f9 and 1f201 differ at the fourth character.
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
    /**
     * The comment after each constant shows the emoji it stands for. The name is what a lookup has
     * to match, so when a comment and a name disagree, go by the name.
     */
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
     * The entry index carries past a byte boundary here, 0x02ff to 0x0300. The IDs are one
     * sequence, not grouped by code point block.
     */
    public static final int emoji_ios_1f309 = 0x7f080300;  // 🌉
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
    public static final int emoji_ios_1f321 = 0x7f080318;  // 🌡
    /**
     * Code points are not contiguous. The name after 1f321 is 1f324, so 1f322 and 1f323 have no
     * constant. A lookup that steps through a code point range must expect some values to have no
     * drawable.
     */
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
     * A second code point from 1f3fb to 1f3ff is a Fitzpatrick skin tone modifier, lightest to
     * darkest. Each toned form is a separate drawable with its own ID. Nothing links it to the
     * base emoji's ID, so stripping or swapping a tone means building the name again.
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
    /**
     * The gap from 1f393 to 1f396, and the later ones after 1f397 and 1f39b, are the same kind as
     * the one after 1f321. Neighbouring IDs are still consecutive even though the code points are
     * not.
     */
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
     * 200d is the zero-width joiner, 2640 is the female sign and fe0f is variation selector 16.
     * Together they join a toned runner with the female sign into one glyph. The name must hold
     * every code point of the sequence in order. Dropping the joiner or the selector gives a name
     * with no constant.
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
     * The untoned female sequence sorts after all five toned ones because its second part, 200d,
     * compares greater than 1f3f. Look it up by name, never by an offset from the base ID
     * 0x7f0803b8.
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
    /**
     * The horse rider has toned variants but no female joiner sequences. Counting entries from a
     * base ID differs for each emoji and cannot stand in for a name lookup.
     */
    public static final int emoji_ios_1f3c7 = 0x7f0803d2;  // 🏇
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
     * Unlike the runner, surfer and swimmer sequences above, the untoned female weight lifter
     * keeps fe0f right after the base, 1f3cb_fe0f_200d_2640_fe0f. A name built without that first
     * fe0f finds no constant here. Because f sorts after 1, this entry comes after the 1f3ff toned
     * form.
     */
    public static final int emoji_ios_1f3cb_fe0f_200d_2640_fe0f = 0x7f0803f1;  // 🏋️‍♀️
    /**
     * The golfer sequences follow the same pattern as the weight lifter: toned female forms
     * without fe0f after the base, and the untoned female form with it.
     */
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
    public static final int emoji_ios_1f3cd = 0x7f0803fe;  // 🏍
    public static final int emoji_ios_1f3ce = 0x7f0803ff;  // 🏎
    /**
     * The entry index reaches 0x0400 here, which is 1024. All entries still fit in the 16-bit
     * entry field of the ID.
     */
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
     * This last entry is 0x0412, which is 1042. From 0x02c5 that gives 1042 - 709 + 1 = 334
     * constants in this class, one per line, with no value reused.
     */
    public static final int emoji_ios_1f3e1 = 0x7f080412;  // 🏡
}
