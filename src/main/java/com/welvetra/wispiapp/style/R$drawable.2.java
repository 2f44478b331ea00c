package com.welvetra.wispiapp.style;

// Generated class that maps drawable resource names to their integer resource IDs.
// These entries are emoji image IDs.
public final class R$drawable {

    /**
     * Each value follows the Android resource ID layout 0xPPTTEEEE. Here 0x7f is the application
     * package, 0x08 is the type index that every entry in this class shares, and the low 16 bits
     * are the entry index. For example, 0x7f080544 has entry index 0x0544, which is 1348. These
     * are compile-time constants, so javac copies the number into every class that reads it. Code
     * compiled against an older copy keeps the old number until it is rebuilt.
     */
    public static final int emoji_ios_1f468_200d_1f468_200d_1f467_200d_1f467 = 0x7f080544;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f466_200d_1f466 = 0x7f080545;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f467 = 0x7f080546;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f467_200d_1f466 = 0x7f080547;

    public static final int emoji_ios_1f468_200d_1f469_200d_1f467_200d_1f467 = 0x7f080548;

    public static final int emoji_ios_1f468_200d_1f4bb = 0x7f080549;

    public static final int emoji_ios_1f468_200d_1f4bc = 0x7f08054a;

    public static final int emoji_ios_1f468_200d_1f527 = 0x7f08054b;

    public static final int emoji_ios_1f468_200d_1f52c = 0x7f08054c;

    public static final int emoji_ios_1f468_200d_1f680 = 0x7f08054d;

    public static final int emoji_ios_1f468_200d_1f692 = 0x7f08054e;

    /**
     * 200d is the zero-width joiner and fe0f is variation selector-16. A lookup key built from a
     * sequence that leaves out the fe0f finds no entry, because only the spelling with fe0f is
     * listed here.
     */
    public static final int emoji_ios_1f468_200d_2695_fe0f = 0x7f08054f;

    public static final int emoji_ios_1f468_200d_2696_fe0f = 0x7f080550;

    public static final int emoji_ios_1f468_200d_2708_fe0f = 0x7f080551;

    /**
     * Sequences with several joiners are single drawables, not pieces put together at draw time. A
     * text-to-image mapper therefore has to match the longest sequence first. Otherwise
     * 1f468_200d_2764_fe0f_200d_1f468 would be split into shorter entries, or into nothing where
     * those do not exist.
     */
    public static final int emoji_ios_1f468_200d_2764_fe0f_200d_1f468 = 0x7f080552;

    public static final int emoji_ios_1f468_200d_2764_fe0f_200d_1f48b_200d_1f468 = 0x7f080553;

    public static final int emoji_ios_1f469 = 0x7f080554;

    /**
     * A suffix from 1f3fb to 1f3ff is a Unicode skin tone modifier, which gives five tone variants
     * of the base code point above. IDs follow the plain string order of the names, not numeric
     * order. So every "_1f3fx" variant of 1f469 gets an ID before any "_200d" entry, because '1'
     * sorts before '2'.
     */
    public static final int emoji_ios_1f469_1f3fb = 0x7f080555;

    public static final int emoji_ios_1f469_1f3fb_200d_1f33e = 0x7f080556;

    public static final int emoji_ios_1f469_1f3fb_200d_1f373 = 0x7f080557;

    public static final int emoji_ios_1f469_1f3fb_200d_1f393 = 0x7f080558;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3a4 = 0x7f080559;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3a8 = 0x7f08055a;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3eb = 0x7f08055b;

    public static final int emoji_ios_1f469_1f3fb_200d_1f3ed = 0x7f08055c;

    public static final int emoji_ios_1f469_1f3fb_200d_1f4bb = 0x7f08055d;

    public static final int emoji_ios_1f469_1f3fb_200d_1f4bc = 0x7f08055e;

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
     * This is where the sort returns to 1f469 without a tone modifier, after all five tone groups.
     * Code that relies on the IDs of one base code point being next to each other gets a run
     * broken by the tone groups.
     */
    public static final int emoji_ios_1f469_200d_1f33e = 0x7f0805aa;

    public static final int emoji_ios_1f469_200d_1f373 = 0x7f0805ab;

    public static final int emoji_ios_1f469_200d_1f393 = 0x7f0805ac;

    public static final int emoji_ios_1f469_200d_1f3a4 = 0x7f0805ad;

    public static final int emoji_ios_1f469_200d_1f3a8 = 0x7f0805ae;

    public static final int emoji_ios_1f469_200d_1f3eb = 0x7f0805af;

    public static final int emoji_ios_1f469_200d_1f3ed = 0x7f0805b0;

    /**
     * Two-, three- and four-part sequences with the same leading code points sort by their next
     * part. So 1f469_200d_1f466 comes before 1f469_200d_1f466_200d_1f466, and both come before
     * 1f469_200d_1f467.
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

    public static final int emoji_ios_1f469_200d_2764_fe0f_200d_1f469 = 0x7f0805c4;

    public static final int emoji_ios_1f469_200d_2764_fe0f_200d_1f48b_200d_1f469 = 0x7f0805c5;

    public static final int emoji_ios_1f46a = 0x7f0805c6;

    public static final int emoji_ios_1f46b = 0x7f0805c7;

    public static final int emoji_ios_1f46c = 0x7f0805c8;

    public static final int emoji_ios_1f46d = 0x7f0805c9;

    public static final int emoji_ios_1f46e = 0x7f0805ca;

    public static final int emoji_ios_1f46e_1f3fb = 0x7f0805cb;

    /**
     * Some bases appear only with the "_200d_2640_fe0f" joined form and no "_200d_2642_fe0f" form,
     * and others the reverse. A lookup should not assume both joined forms exist for a base just
     * because one does.
     */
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

    public static final int emoji_ios_1f46f = 0x7f0805d6;

    public static final int emoji_ios_1f46f_200d_2642_fe0f = 0x7f0805d7;

    /**
     * Bases such as this one come with the five tone variants but no joined forms. Other bases,
     * like 1f479 and 1f47a, have neither tone variants nor joined forms, so a tone modifier added
     * to them finds no entry.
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
     * The entry index simply counts up in hex, so 0x7f0805ff is followed by 0x7f080600. No gaps
     * appear anywhere in the shown range. Adding or removing any drawable that sorts before a name
     * shifts every later ID by one, so these numbers should not be stored, sent elsewhere or
     * compared across builds.
     */
    public static final int emoji_ios_1f474_1f3fe = 0x7f080600;

    public static final int emoji_ios_1f474_1f3ff = 0x7f080601;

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

    public static final int emoji_ios_1f485 = 0x7f08064c;

    public static final int emoji_ios_1f485_1f3fb = 0x7f08064d;

    public static final int emoji_ios_1f485_1f3fc = 0x7f08064e;

    public static final int emoji_ios_1f485_1f3fd = 0x7f08064f;

    public static final int emoji_ios_1f485_1f3fe = 0x7f080650;

    public static final int emoji_ios_1f485_1f3ff = 0x7f080651;

    /**
     * The last entry shown has only the bare form, with no tone variants. The next entries by sort
     * order would take IDs from 0x7f080653 upward.
     */
    public static final int emoji_ios_1f486 = 0x7f080652;

}
