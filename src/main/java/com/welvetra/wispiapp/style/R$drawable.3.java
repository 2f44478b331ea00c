package com.welvetra.wispiapp.style;

// Resource identifiers for drawables; these constants cover emoji image resources.
public final class R$drawable {
    /**
     * Each value follows the Android resource ID layout 0xPPTTEEEE: package 0x7f, type 0x08 for
     * drawables in this table, then the entry index. Here 0x7f080653 is package 0x7f, type 0x08
     * and entry 0x0653, which is 1619. The values must match the packaged resource table exactly.
     * A value edited by hand points at a different drawable or at none, and looking up an unknown
     * ID through Resources throws Resources.NotFoundException.
     */
    public static final int emoji_ios_1f486_1f3fb=0x7f080653;

    /**
     * Because these are static final int constants, Java inlines them into the classes that read
     * them when those classes compile. A changed value only reaches callers after they are
     * recompiled too. A caller compiled earlier still uses the old number.
     */
    public static final int emoji_ios_1f486_1f3fb_200d_2642_fe0f=0x7f080654;

    /**
     * The name suffix is a Unicode code point sequence written in lowercase hex and joined by
     * underscores. 1f3fb through 1f3ff are the five skin tone modifiers, and they appear in
     * ascending order. Each tone's plain entry comes directly before its 200d_2642_fe0f form, so
     * the IDs interleave: 1f486_1f3fc is 0x7f080655 and its 2642 form is 0x7f080656.
     */
    public static final int emoji_ios_1f486_1f3fc=0x7f080655;

    public static final int emoji_ios_1f486_1f3fc_200d_2642_fe0f=0x7f080656;

    public static final int emoji_ios_1f486_1f3fd=0x7f080657;

    public static final int emoji_ios_1f486_1f3fd_200d_2642_fe0f=0x7f080658;

    public static final int emoji_ios_1f486_1f3fe=0x7f080659;

    public static final int emoji_ios_1f486_1f3fe_200d_2642_fe0f=0x7f08065a;

    public static final int emoji_ios_1f486_1f3ff=0x7f08065b;

    public static final int emoji_ios_1f486_1f3ff_200d_2642_fe0f=0x7f08065c;

    /**
     * This sequence joins 200d straight onto the base code point with no tone modifier. It sorts
     * after every toned form, so its ID, 0x7f08065d, comes after all ten toned entries and not
     * next to a base entry.
     */
    public static final int emoji_ios_1f486_200d_2642_fe0f=0x7f08065d;

    /**
     * This starts the next base code point. Its toned and 2642 forms take the ten IDs that follow,
     * 0x7f08065f through 0x7f080668, in the same order as the block above.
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
     * From here on, most code points have a single entry with no modifiers, so each step of one in
     * the code point is also a step of one in the ID while the code points stay contiguous.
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
     * These five entries put a tone modifier on this base without any 200d sequence. Only the
     * plain toned forms exist, taking 0x7f08068d through 0x7f080691.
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

    /**
     * The code points skip 1f4fe here, but the IDs do not: 1f4fd is 0x7f0806e4 and 1f4ff is
     * 0x7f0806e5. An ID therefore cannot be computed from a code point by offset. Any mapping has
     * to go through these named constants.
     */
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

    /**
     * The code points jump from 1f53d to 1f549, while the IDs stay adjacent (0x7f080723 and then
     * 0x7f080724). The same holds at every other gap below, such as 1f54e to 1f550 and 1f567 to
     * 1f56f.
     */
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
     * This base also has only the five plain toned forms, 0x7f080746 through 0x7f08074a, and no
     * 200d sequences.
     */
    public static final int emoji_ios_1f574_1f3fb=0x7f080746;

    public static final int emoji_ios_1f574_1f3fc=0x7f080747;

    public static final int emoji_ios_1f574_1f3fd=0x7f080748;

    public static final int emoji_ios_1f574_1f3fe=0x7f080749;

    public static final int emoji_ios_1f574_1f3ff=0x7f08074a;

    public static final int emoji_ios_1f575=0x7f08074b;

    public static final int emoji_ios_1f575_1f3fb=0x7f08074c;

    /**
     * The toned entries of this base carry 2640 rather than 2642 in their 200d sequence. A name
     * built for one of these two code points does not match an entry that carries the other one.
     */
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
     * Unlike the toned forms above, this name keeps fe0f directly after the base code point and
     * before 200d. It also sorts after every 1f3fx form, so its ID, 0x7f080756, follows
     * 1f575_1f3ff_200d_2640_fe0f.
     */
    public static final int emoji_ios_1f575_fe0f_200d_2640_fe0f=0x7f080756;

    public static final int emoji_ios_1f576=0x7f080757;

    public static final int emoji_ios_1f577=0x7f080758;

    public static final int emoji_ios_1f578=0x7f080759;

    public static final int emoji_ios_1f579=0x7f08075a;

    public static final int emoji_ios_1f57a=0x7f08075b;

    /**
     * Another base with only the five plain toned forms. The same layout follows for 1f590, 1f595
     * and 1f596 below, each taking six consecutive IDs starting with its untoned entry.
     */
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

    /**
     * IDs keep rising by one per constant in the order written. This entry is 0x7f080792, entry
     * index 1938.
     */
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
     * This is the last constant in the class, at entry 0x07b1, which is 1969. Counting from 1619,
     * the class holds 1969 − 1619 + 1 = 351 constants with no unused IDs between them.
     */
    public static final int emoji_ios_1f61f=0x7f0807b1;
}
