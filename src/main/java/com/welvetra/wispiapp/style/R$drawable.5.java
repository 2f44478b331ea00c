package com.welvetra.wispiapp.style;

/**
 * Each constant is an Android resource ID of the form 0xPPTTEEEE: package byte 0x7f, the app's own
 * resources, then type byte 0x08, shared by every entry here, then a 16-bit entry index. The
 * fields are static final int literals, so Java inlines them into every class that reads them.
 * Code compiled against one set of values keeps those numbers even if this file changes later. If
 * the numbers stop matching the packaged resource table, lookups resolve to a different drawable
 * or fail to resolve, with no compile error.
 */
public final class R$drawable {
    /**
     * Worked example: 0x7f0808ea splits into package 0x7f, type 0x08 and entry 0x08ea, which is
     * 2282. The entries from here to the last field run without gaps, from 0x08ea to 0x0a2d. That
     * is 0x143 + 1 = 324 IDs for 324 names.
     */
    public static final int emoji_ios_1f922=0x7f0808ea;
    public static final int emoji_ios_1f923=0x7f0808eb;
    public static final int emoji_ios_1f924=0x7f0808ec;
    public static final int emoji_ios_1f925=0x7f0808ed;
    /**
     * Entry numbers follow the names sorted as plain strings, not as numbers. A shorter name sorts
     * before any longer name it prefixes, so 1f925 comes before 1f926_1f3fb_.... Renaming, adding
     * or removing a drawable shifts the entry number of every name that sorts after it. Any value
     * copied elsewhere by hand goes stale.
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
    /**
     * The _200d_ forms sort after all the _1f3xx_ forms of the same prefix because '2' sorts after
     * '1'. This is why they sit at the end of each group rather than at the start.
     */
    public static final int emoji_ios_1f926_200d_2640_fe0f=0x7f0808f8;
    public static final int emoji_ios_1f926_200d_2642_fe0f=0x7f0808f9;
    public static final int emoji_ios_1f927=0x7f0808fa;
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
    /**
     * No name 1f93b appears between 1f93a and 1f93c, and the next entry still follows on by one.
     * Only names that exist receive an ID, so the numbers cannot be computed from the name's hex
     * text.
     */
    public static final int emoji_ios_1f93a=0x7f08093d;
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
     * 1f940 follows 1f93e_200d_2642_fe0f because '4' sorts after '3' in the fifth character. The
     * length and count of the underscore parts play no part in the order.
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
    public static final int emoji_ios_1f9c0=0x7f080984;
    /**
     * 203c comes after 1f9c0 because the order is character by character, not by numeric value.
     * '2' sorts after '1' in the first character, so every name starting with 2 follows every name
     * starting with 1.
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
    public static final int emoji_ios_26f9=0x7f0809fa;
    /**
     * 26f9 is the one group here that mixes two-part and five-part names. Each _1f3xx name comes
     * directly before its own _200d_2640_fe0f extension, so the two kinds alternate instead of
     * forming two blocks.
     */
    public static final int emoji_ios_26f9_1f3fb=0x7f0809fb;
    public static final int emoji_ios_26f9_1f3fb_200d_2640_fe0f=0x7f0809fc;
    public static final int emoji_ios_26f9_1f3fc=0x7f0809fd;
    public static final int emoji_ios_26f9_1f3fc_200d_2640_fe0f=0x7f0809fe;
    public static final int emoji_ios_26f9_1f3fd=0x7f0809ff;
    public static final int emoji_ios_26f9_1f3fd_200d_2640_fe0f=0x7f080a00;
    public static final int emoji_ios_26f9_1f3fe=0x7f080a01;
    public static final int emoji_ios_26f9_1f3fe_200d_2640_fe0f=0x7f080a02;
    public static final int emoji_ios_26f9_1f3ff=0x7f080a03;
    public static final int emoji_ios_26f9_1f3ff_200d_2640_fe0f=0x7f080a04;
    /**
     * 26f9_fe0f_... sorts after all the 26f9_1f3xx names because 'f' sorts after '1'. That puts it
     * last in the group even though it has no _1f3xx part.
     */
    public static final int emoji_ios_26f9_fe0f_200d_2640_fe0f=0x7f080a05;
    public static final int emoji_ios_26fa=0x7f080a06;
    public static final int emoji_ios_26fd=0x7f080a07;
    public static final int emoji_ios_2702=0x7f080a08;
    public static final int emoji_ios_2705=0x7f080a09;
    public static final int emoji_ios_2708=0x7f080a0a;
    public static final int emoji_ios_2709=0x7f080a0b;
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
     * The last field ends the contiguous run at entry 0x0a2d. A name sorting after 2744 would take
     * 0x0a2e. A name sorting anywhere earlier would renumber every later field down to this one.
     */
    public static final int emoji_ios_2744=0x7f080a2d;
}
