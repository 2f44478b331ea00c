package com.welvetra.wispiapp.style;

/**
 * Drawable resource identifiers for emoji images.
 */
public final class R$drawable {
  /**
   * Each value follows the Android resource id layout 0xPPTTEEEE: 0x7f is the app package, 0x08
   * the drawable type, and the low 16 bits the entry index. This entry's index is 0x07b2, which is
   * 1970. The ids rise by exactly one per field in name order, so 0x7f0807b2 through 0x7f0808e9
   * cover 312 consecutive entries. The fields are public static final int, so javac copies each
   * value into every class that reads it. Code compiled against an older build of this table keeps
   * the old numbers, and they point at the wrong image once entries are added or removed. These
   * ids are only meaningful for the build that produced them, so store the name rather than the
   * number.
   */
  public static final int emoji_ios_1f620=0x7f0807b2;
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
  public static final int emoji_ios_1f645=0x7f0807d7;
  /**
   * The part after the base code point is a Unicode skin-tone modifier in the range 1f3fb to
   * 1f3ff. A base with tone variants has exactly five of them here, one per modifier, and each
   * sits directly after the base entry. A lookup keyed on the full sequence must keep the
   * modifier. Dropping it falls back to the untoned base, which is a different id.
   */
  public static final int emoji_ios_1f645_1f3fb=0x7f0807d8;
  /**
   * This is a zero-width joiner sequence: base, optional tone, 200d, gender sign, and the
   * variation selector fe0f. The trailing fe0f is part of the name. A key built without it matches
   * no field.
   */
  public static final int emoji_ios_1f645_1f3fb_200d_2642_fe0f=0x7f0807d9;
  public static final int emoji_ios_1f645_1f3fc=0x7f0807da;
  public static final int emoji_ios_1f645_1f3fc_200d_2642_fe0f=0x7f0807db;
  public static final int emoji_ios_1f645_1f3fd=0x7f0807dc;
  public static final int emoji_ios_1f645_1f3fd_200d_2642_fe0f=0x7f0807dd;
  public static final int emoji_ios_1f645_1f3fe=0x7f0807de;
  public static final int emoji_ios_1f645_1f3fe_200d_2642_fe0f=0x7f0807df;
  public static final int emoji_ios_1f645_1f3ff=0x7f0807e0;
  public static final int emoji_ios_1f645_1f3ff_200d_2642_fe0f=0x7f0807e1;
  /**
   * The untoned joiner form sorts after every toned form, not next to the bare base. This is
   * because '1' in 1f3fb sorts before '2' in 200d. Ids within one base therefore run: base, tone
   * and gendered pairs for 1f3fb to 1f3ff, then the untoned gendered form.
   */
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
  public static final int emoji_ios_1f647=0x7f0807ef;
  public static final int emoji_ios_1f647_1f3fb=0x7f0807f0;
  /**
   * The gender sign differs by base. 1f645, 1f646, 1f64b, 1f64d and 1f64e use 2642, while 1f647,
   * 1f6a3, 1f6b4, 1f6b5 and 1f6b6 use 2640. A name cannot be built by assuming one sign for every
   * base.
   */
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
   * Some bases have tone variants but no joiner forms: 1f64c, 1f64f, 1f6c0 and 1f918 to 1f91e.
   * Only the sequences that appear as fields exist as drawables.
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
   * The code points jump from 1f64f to 1f680, but the id goes straight from 0x7f08082d to
   * 0x7f08082e. The id is a position in the sorted name list, not a function of the code point.
   * For example, 1f620 + 0x60 = 1f680, but 0x7f0807b2 + 0x60 = 0x7f080812, and that is the id of
   * 1f64d_1f3fb_200d_2642_fe0f.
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
  /**
   * Code points 1f6c6 to 1f6ca have no entry, so 1f6cb directly follows 1f6c5 at 0x7f0808a5.
   * Whether a code point has an image can only be decided by the presence of a field, not by a
   * range check.
   */
  public static final int emoji_ios_1f6cb=0x7f0808a5;
  public static final int emoji_ios_1f6cc=0x7f0808a6;
  public static final int emoji_ios_1f6cd=0x7f0808a7;
  public static final int emoji_ios_1f6ce=0x7f0808a8;
  public static final int emoji_ios_1f6cf=0x7f0808a9;
  public static final int emoji_ios_1f6d0=0x7f0808aa;
  public static final int emoji_ios_1f6d1=0x7f0808ab;
  public static final int emoji_ios_1f6d2=0x7f0808ac;
  /**
   * 1f6d3 to 1f6df have no entry. The id continues from 0x7f0808ac to 0x7f0808ad.
   */
  public static final int emoji_ios_1f6e0=0x7f0808ad;
  public static final int emoji_ios_1f6e1=0x7f0808ae;
  public static final int emoji_ios_1f6e2=0x7f0808af;
  public static final int emoji_ios_1f6e3=0x7f0808b0;
  public static final int emoji_ios_1f6e4=0x7f0808b1;
  public static final int emoji_ios_1f6e5=0x7f0808b2;
  /**
   * Within the 1f6e0 to 1f6f6 block only some code points have entries. 1f6e6 to 1f6e8, 1f6ea,
   * 1f6ed to 1f6ef and 1f6f1 to 1f6f2 are absent.
   */
  public static final int emoji_ios_1f6e9=0x7f0808b3;
  public static final int emoji_ios_1f6eb=0x7f0808b4;
  public static final int emoji_ios_1f6ec=0x7f0808b5;
  public static final int emoji_ios_1f6f0=0x7f0808b6;
  public static final int emoji_ios_1f6f3=0x7f0808b7;
  public static final int emoji_ios_1f6f4=0x7f0808b8;
  public static final int emoji_ios_1f6f5=0x7f0808b9;
  public static final int emoji_ios_1f6f6=0x7f0808ba;
  /**
   * The next block starts at 1f910. Everything from 1f6f7 to 1f90f is absent, and the id still
   * only advances by one, from 0x7f0808ba to 0x7f0808bb.
   */
  public static final int emoji_ios_1f910=0x7f0808bb;
  public static final int emoji_ios_1f911=0x7f0808bc;
  public static final int emoji_ios_1f912=0x7f0808bd;
  public static final int emoji_ios_1f913=0x7f0808be;
  public static final int emoji_ios_1f914=0x7f0808bf;
  public static final int emoji_ios_1f915=0x7f0808c0;
  public static final int emoji_ios_1f916=0x7f0808c1;
  public static final int emoji_ios_1f917=0x7f0808c2;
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
  /**
   * 1f91d has no tone variants here, unlike its neighbours 1f91c and 1f91e. A request for 1f91d
   * with a modifier has no matching field.
   */
  public static final int emoji_ios_1f91d=0x7f0808e1;
  public static final int emoji_ios_1f91e=0x7f0808e2;
  public static final int emoji_ios_1f91e_1f3fb=0x7f0808e3;
  public static final int emoji_ios_1f91e_1f3fc=0x7f0808e4;
  public static final int emoji_ios_1f91e_1f3fd=0x7f0808e5;
  public static final int emoji_ios_1f91e_1f3fe=0x7f0808e6;
  public static final int emoji_ios_1f91e_1f3ff=0x7f0808e7;
  /**
   * 1f91f has no entry. 1f920 follows 1f91e_1f3ff directly at 0x7f0808e8.
   */
  public static final int emoji_ios_1f920=0x7f0808e8;
  /**
   * This is the highest id in the table, 0x7f0808e9, which is entry index 2281. Any drawable whose
   * name sorts after this one receives a later index.
   */
  public static final int emoji_ios_1f921=0x7f0808e9;
}
