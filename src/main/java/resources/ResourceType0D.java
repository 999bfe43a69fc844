/*
 * Holds a second flat table of integer identifiers as public static int fields, each initialized
 * to the number written in its name, with no methods and no logic. All values lie between
 * 2131558428 and 2131559196, a span of 768, in rough ascending order with one field placed out of
 * sequence near the end. The only behaviour is class initialization, which assigns every literal
 * once, in textual order, the first time any field is read or written. A value is reached only by
 * its field name; the class offers no lookup, iteration or range check.
 */
package resources;

/**
 * Final with no declared constructor, so it cannot be subclassed. The implicit public no-argument
 * constructor yields an instance with no fields of its own.
 */
public final class ResourceType0D {
	/**
	 * Not final, so the JVM reads this field from the class on each access instead of inlining
	 * 2131558429 into calling code. The first such access from outside triggers class
	 * initialization, which would not happen for a true compile-time constant.
	 */
	public static int res2131558429 = 2131558429;
	public static int res2131558430 = 2131558430;
	public static int res2131558431 = 2131558431;
	public static int res2131558433 = 2131558433;
	public static int res2131558434 = 2131558434;
	public static int res2131558435 = 2131558435;
	public static int res2131558436 = 2131558436;
	public static int res2131558437 = 2131558437;
	public static int res2131558438 = 2131558438;
	public static int res2131558439 = 2131558439;
	public static int res2131558440 = 2131558440;
	public static int res2131558441 = 2131558441;
	public static int res2131558442 = 2131558442;
	public static int res2131558443 = 2131558443;
	public static int res2131558444 = 2131558444;
	public static int res2131558445 = 2131558445;
	public static int res2131558446 = 2131558446;
	public static int res2131558448 = 2131558448;
	public static int res2131558449 = 2131558449;
	public static int res2131558450 = 2131558450;
	public static int res2131558451 = 2131558451;
	public static int res2131558452 = 2131558452;
	public static int res2131558453 = 2131558453;
	public static int res2131558454 = 2131558454;
	public static int res2131558455 = 2131558455;
	public static int res2131558456 = 2131558456;
	public static int res2131558457 = 2131558457;
	public static int res2131558458 = 2131558458;
	public static int res2131558459 = 2131558459;
	/**
	 * Here the sequence skips from 2131558459 to 2131558462, leaving 2131558460 and 2131558461
	 * out. Nothing in this class fills or checks such holes, so they need no handling when fields
	 * are added.
	 */
	public static int res2131558462 = 2131558462;
	public static int res2131558463 = 2131558463;
	public static int res2131558464 = 2131558464;
	public static int res2131558465 = 2131558465;
	public static int res2131558466 = 2131558466;
	public static int res2131558467 = 2131558467;
	public static int res2131558468 = 2131558468;
	public static int res2131558469 = 2131558469;
	public static int res2131558471 = 2131558471;
	public static int res2131558472 = 2131558472;
	public static int res2131558473 = 2131558473;
	public static int res2131558475 = 2131558475;
	public static int res2131558476 = 2131558476;
	public static int res2131558477 = 2131558477;
	public static int res2131558478 = 2131558478;
	public static int res2131558479 = 2131558479;
	public static int res2131558481 = 2131558481;
	public static int res2131558482 = 2131558482;
	public static int res2131558483 = 2131558483;
	public static int res2131558485 = 2131558485;
	public static int res2131558486 = 2131558486;
	public static int res2131558487 = 2131558487;
	public static int res2131558488 = 2131558488;
	public static int res2131558489 = 2131558489;
	public static int res2131558490 = 2131558490;
	public static int res2131558491 = 2131558491;
	public static int res2131558492 = 2131558492;
	public static int res2131558493 = 2131558493;
	public static int res2131558494 = 2131558494;
	public static int res2131558495 = 2131558495;
	public static int res2131558496 = 2131558496;
	public static int res2131558497 = 2131558497;
	public static int res2131558498 = 2131558498;
	public static int res2131558499 = 2131558499;
	/**
	 * No field is derived from another: each initializer is the literal matching its name, so a
	 * value here cannot drift if a neighbouring field is edited.
	 */
	public static int res2131558500 = 2131558500;
	public static int res2131558501 = 2131558501;
	public static int res2131558502 = 2131558502;
	public static int res2131558503 = 2131558503;
	/**
	 * Another skip, 2131558503 to 2131558506, a gap of 3. Each field is independent, so inserting
	 * a new one between them would not shift any existing value.
	 */
	public static int res2131558506 = 2131558506;
	public static int res2131558507 = 2131558507;
	public static int res2131558508 = 2131558508;
	public static int res2131558509 = 2131558509;
	public static int res2131558510 = 2131558510;
	public static int res2131558511 = 2131558511;
	public static int res2131558512 = 2131558512;
	public static int res2131558513 = 2131558513;
	public static int res2131558514 = 2131558514;
	public static int res2131558515 = 2131558515;
	public static int res2131558516 = 2131558516;
	public static int res2131558517 = 2131558517;
	public static int res2131558518 = 2131558518;
	public static int res2131558519 = 2131558519;
	public static int res2131558520 = 2131558520;
	public static int res2131558521 = 2131558521;
	public static int res2131558522 = 2131558522;
	public static int res2131558523 = 2131558523;
	public static int res2131558524 = 2131558524;
	public static int res2131558525 = 2131558525;
	public static int res2131558526 = 2131558526;
	public static int res2131558527 = 2131558527;
	public static int res2131558529 = 2131558529;
	public static int res2131558530 = 2131558530;
	public static int res2131558531 = 2131558531;
	public static int res2131558532 = 2131558532;
	public static int res2131558533 = 2131558533;
	public static int res2131558534 = 2131558534;
	public static int res2131558535 = 2131558535;
	/**
	 * This field cannot be used as a case label in a switch, because a case label needs a constant
	 * expression and a non-final field is not one. Matching a number against it has to use
	 * comparisons at run time instead.
	 */
	public static int res2131558537 = 2131558537;
	public static int res2131558538 = 2131558538;
	public static int res2131558539 = 2131558539;
	public static int res2131558540 = 2131558540;
	public static int res2131558543 = 2131558543;
	public static int res2131558544 = 2131558544;
	public static int res2131558545 = 2131558545;
	public static int res2131558546 = 2131558546;
	public static int res2131558547 = 2131558547;
	public static int res2131558548 = 2131558548;
	public static int res2131558551 = 2131558551;
	public static int res2131558552 = 2131558552;
	public static int res2131558553 = 2131558553;
	public static int res2131558554 = 2131558554;
	/**
	 * All values in this class lie from 2131558428 to 2131559196, a range that does not overlap
	 * ResourceType08's 2131230857 to 2131232197. Still, nothing here stops a field from repeating
	 * a number used elsewhere.
	 */
	public static int res2131558556 = 2131558556;
	public static int res2131558557 = 2131558557;
	public static int res2131558558 = 2131558558;
	public static int res2131558559 = 2131558559;
	public static int res2131558560 = 2131558560;
	public static int res2131558561 = 2131558561;
	public static int res2131558563 = 2131558563;
	public static int res2131558564 = 2131558564;
	public static int res2131558565 = 2131558565;
	public static int res2131558566 = 2131558566;
	public static int res2131558567 = 2131558567;
	public static int res2131558568 = 2131558568;
	public static int res2131558569 = 2131558569;
	public static int res2131558570 = 2131558570;
	public static int res2131558572 = 2131558572;
	public static int res2131558573 = 2131558573;
	public static int res2131558574 = 2131558574;
	public static int res2131558575 = 2131558575;
	public static int res2131558576 = 2131558576;
	public static int res2131558577 = 2131558577;
	public static int res2131558578 = 2131558578;
	public static int res2131558579 = 2131558579;
	public static int res2131558581 = 2131558581;
	/**
	 * Every field is public, so reflection can read or set it by name, for example through
	 * Class.getField with the name res2131558584. It then reaches the same shared static copy that
	 * direct reads see.
	 */
	public static int res2131558584 = 2131558584;
	public static int res2131558585 = 2131558585;
	public static int res2131558586 = 2131558586;
	public static int res2131558587 = 2131558587;
	public static int res2131558588 = 2131558588;
	public static int res2131558589 = 2131558589;
	public static int res2131558592 = 2131558592;
	public static int res2131558593 = 2131558593;
	public static int res2131558594 = 2131558594;
	public static int res2131558595 = 2131558595;
	public static int res2131558596 = 2131558596;
	public static int res2131558597 = 2131558597;
	public static int res2131558598 = 2131558598;
	public static int res2131558599 = 2131558599;
	public static int res2131558600 = 2131558600;
	public static int res2131558601 = 2131558601;
	public static int res2131558602 = 2131558602;
	public static int res2131558603 = 2131558603;
	public static int res2131558604 = 2131558604;
	public static int res2131558605 = 2131558605;
	public static int res2131558606 = 2131558606;
	public static int res2131558607 = 2131558607;
	public static int res2131558608 = 2131558608;
	/**
	 * 2131558628 comes 20 after 2131558608, and the run before it, from 2131558592 up to
	 * 2131558608, steps by one with no holes.
	 */
	public static int res2131558628 = 2131558628;
	public static int res2131558629 = 2131558629;
	public static int res2131558630 = 2131558630;
	public static int res2131558631 = 2131558631;
	public static int res2131558632 = 2131558632;
	public static int res2131558634 = 2131558634;
	/**
	 * From 2131558634 to 2131558651 is a gap of 17. The class does not treat any range of values
	 * as a group, so the gap has no effect on how a field is read.
	 */
	public static int res2131558651 = 2131558651;
	public static int res2131558652 = 2131558652;
	public static int res2131558653 = 2131558653;
	public static int res2131558654 = 2131558654;
	public static int res2131558655 = 2131558655;
	public static int res2131558657 = 2131558657;
	public static int res2131558658 = 2131558658;
	public static int res2131558659 = 2131558659;
	public static int res2131558663 = 2131558663;
	public static int res2131558664 = 2131558664;
	public static int res2131558665 = 2131558665;
	public static int res2131558667 = 2131558667;
	public static int res2131558668 = 2131558668;
	public static int res2131558669 = 2131558669;
	public static int res2131558670 = 2131558670;
	public static int res2131558671 = 2131558671;
	public static int res2131558672 = 2131558672;
	public static int res2131558673 = 2131558673;
	public static int res2131558674 = 2131558674;
	public static int res2131558675 = 2131558675;
	public static int res2131558676 = 2131558676;
	public static int res2131558677 = 2131558677;
	public static int res2131558678 = 2131558678;
	public static int res2131558679 = 2131558679;
	public static int res2131558680 = 2131558680;
	public static int res2131558681 = 2131558681;
	public static int res2131558682 = 2131558682;
	public static int res2131558684 = 2131558684;
	public static int res2131558685 = 2131558685;
	public static int res2131558686 = 2131558686;
	public static int res2131558687 = 2131558687;
	public static int res2131558688 = 2131558688;
	public static int res2131558689 = 2131558689;
	public static int res2131558690 = 2131558690;
	public static int res2131558691 = 2131558691;
	public static int res2131558692 = 2131558692;
	public static int res2131558693 = 2131558693;
	/**
	 * A gap of 17 again, 2131558693 to 2131558710. The run just before it climbs by one from
	 * 2131558684 to 2131558693.
	 */
	public static int res2131558710 = 2131558710;
	public static int res2131558711 = 2131558711;
	public static int res2131558713 = 2131558713;
	public static int res2131558714 = 2131558714;
	public static int res2131558715 = 2131558715;
	public static int res2131558716 = 2131558716;
	public static int res2131558717 = 2131558717;
	public static int res2131558718 = 2131558718;
	public static int res2131558720 = 2131558720;
	public static int res2131558721 = 2131558721;
	public static int res2131558723 = 2131558723;
	public static int res2131558725 = 2131558725;
	public static int res2131558726 = 2131558726;
	public static int res2131558727 = 2131558727;
	public static int res2131558728 = 2131558728;
	public static int res2131558729 = 2131558729;
	public static int res2131558730 = 2131558730;
	public static int res2131558731 = 2131558731;
	public static int res2131558732 = 2131558732;
	public static int res2131558733 = 2131558733;
	public static int res2131558734 = 2131558734;
	public static int res2131558735 = 2131558735;
	public static int res2131558736 = 2131558736;
	public static int res2131558737 = 2131558737;
	public static int res2131558738 = 2131558738;
	public static int res2131558739 = 2131558739;
	/**
	 * Writes to this or any field after initialization are plain static writes with no
	 * synchronization. Another thread may keep seeing the old number until some happens-before
	 * edge, such as a shared lock, links the writer and the reader.
	 */
	public static int res2131558746 = 2131558746;
	public static int res2131558747 = 2131558747;
	public static int res2131558750 = 2131558750;
	public static int res2131558751 = 2131558751;
	public static int res2131558752 = 2131558752;
	public static int res2131558753 = 2131558753;
	public static int res2131558754 = 2131558754;
	public static int res2131558755 = 2131558755;
	public static int res2131558756 = 2131558756;
	public static int res2131558758 = 2131558758;
	public static int res2131558759 = 2131558759;
	public static int res2131558760 = 2131558760;
	public static int res2131558761 = 2131558761;
	public static int res2131558762 = 2131558762;
	public static int res2131558763 = 2131558763;
	public static int res2131558764 = 2131558764;
	public static int res2131558765 = 2131558765;
	public static int res2131558766 = 2131558766;
	public static int res2131558767 = 2131558767;
	public static int res2131558768 = 2131558768;
	public static int res2131558769 = 2131558769;
	public static int res2131558775 = 2131558775;
	public static int res2131558776 = 2131558776;
	public static int res2131558777 = 2131558777;
	public static int res2131558778 = 2131558778;
	public static int res2131558779 = 2131558779;
	public static int res2131558782 = 2131558782;
	public static int res2131558783 = 2131558783;
	/**
	 * The largest value in the class, 2131559196, sits 2147483647 - 2131559196 = 15924451 below
	 * the int maximum, so every literal here fits in int without overflow or a long suffix.
	 */
	public static int res2131558790 = 2131558790;
	public static int res2131558791 = 2131558791;
	public static int res2131558792 = 2131558792;
	public static int res2131558793 = 2131558793;
	public static int res2131558794 = 2131558794;
	public static int res2131558795 = 2131558795;
	public static int res2131558797 = 2131558797;
	public static int res2131558798 = 2131558798;
	public static int res2131558799 = 2131558799;
	public static int res2131558800 = 2131558800;
	public static int res2131558802 = 2131558802;
	public static int res2131558803 = 2131558803;
	public static int res2131558804 = 2131558804;
	public static int res2131558805 = 2131558805;
	public static int res2131558806 = 2131558806;
	public static int res2131558810 = 2131558810;
	public static int res2131558811 = 2131558811;
	public static int res2131558812 = 2131558812;
	public static int res2131558815 = 2131558815;
	public static int res2131558818 = 2131558818;
	public static int res2131558819 = 2131558819;
	public static int res2131558820 = 2131558820;
	public static int res2131558822 = 2131558822;
	public static int res2131558824 = 2131558824;
	public static int res2131558827 = 2131558827;
	public static int res2131558832 = 2131558832;
	public static int res2131558833 = 2131558833;
	public static int res2131558836 = 2131558836;
	public static int res2131558839 = 2131558839;
	public static int res2131558843 = 2131558843;
	public static int res2131558844 = 2131558844;
	public static int res2131558846 = 2131558846;
	public static int res2131558852 = 2131558852;
	public static int res2131558853 = 2131558853;
	public static int res2131558854 = 2131558854;
	public static int res2131558860 = 2131558860;
	public static int res2131558861 = 2131558861;
	public static int res2131558863 = 2131558863;
	public static int res2131558864 = 2131558864;
	public static int res2131558865 = 2131558865;
	public static int res2131558866 = 2131558866;
	public static int res2131558867 = 2131558867;
	public static int res2131558868 = 2131558868;
	public static int res2131558870 = 2131558870;
	public static int res2131558871 = 2131558871;
	public static int res2131558872 = 2131558872;
	public static int res2131558873 = 2131558873;
	public static int res2131558874 = 2131558874;
	public static int res2131558875 = 2131558875;
	public static int res2131558876 = 2131558876;
	public static int res2131558877 = 2131558877;
	public static int res2131558878 = 2131558878;
	public static int res2131558879 = 2131558879;
	public static int res2131558880 = 2131558880;
	public static int res2131558882 = 2131558882;
	public static int res2131558884 = 2131558884;
	public static int res2131558885 = 2131558885;
	public static int res2131558886 = 2131558886;
	public static int res2131558887 = 2131558887;
	public static int res2131558889 = 2131558889;
	public static int res2131558890 = 2131558890;
	public static int res2131558891 = 2131558891;
	public static int res2131558892 = 2131558892;
	public static int res2131558893 = 2131558893;
	public static int res2131558894 = 2131558894;
	public static int res2131558895 = 2131558895;
	public static int res2131558896 = 2131558896;
	public static int res2131558897 = 2131558897;
	public static int res2131558899 = 2131558899;
	public static int res2131558900 = 2131558900;
	public static int res2131558903 = 2131558903;
	public static int res2131558904 = 2131558904;
	/**
	 * Position tells nothing exact about value: 2131558908 is 4 above the field before it, while
	 * the next field is 2 higher.
	 */
	public static int res2131558908 = 2131558908;
	public static int res2131558910 = 2131558910;
	public static int res2131558913 = 2131558913;
	public static int res2131558914 = 2131558914;
	public static int res2131558916 = 2131558916;
	public static int res2131558917 = 2131558917;
	public static int res2131558918 = 2131558918;
	public static int res2131558919 = 2131558919;
	public static int res2131558920 = 2131558920;
	public static int res2131558921 = 2131558921;
	public static int res2131558922 = 2131558922;
	public static int res2131558923 = 2131558923;
	/**
	 * The compiler rejects two fields with the same name, but it does not stop two differently
	 * named fields from holding the same number.
	 */
	public static int res2131558928 = 2131558928;
	public static int res2131558933 = 2131558933;
	public static int res2131558938 = 2131558938;
	public static int res2131558939 = 2131558939;
	public static int res2131558940 = 2131558940;
	public static int res2131558942 = 2131558942;
	public static int res2131558943 = 2131558943;
	public static int res2131558944 = 2131558944;
	public static int res2131558945 = 2131558945;
	public static int res2131558946 = 2131558946;
	public static int res2131558947 = 2131558947;
	public static int res2131558949 = 2131558949;
	public static int res2131558951 = 2131558951;
	public static int res2131558952 = 2131558952;
	public static int res2131558953 = 2131558953;
	public static int res2131558954 = 2131558954;
	public static int res2131558955 = 2131558955;
	public static int res2131558957 = 2131558957;
	public static int res2131558958 = 2131558958;
	public static int res2131558959 = 2131558959;
	public static int res2131558960 = 2131558960;
	public static int res2131558962 = 2131558962;
	public static int res2131558963 = 2131558963;
	public static int res2131558964 = 2131558964;
	public static int res2131558965 = 2131558965;
	public static int res2131558966 = 2131558966;
	public static int res2131558967 = 2131558967;
	public static int res2131558968 = 2131558968;
	/**
	 * The lowest value in the class, 2131558428, one below the first field's 2131558429, is
	 * declared here after 2131558968 rather than at the top. Textual order fixes only the order in
	 * which initializers run, and each is a literal with no dependency on another field, so this
	 * placement changes no value.
	 */
	public static int res2131558428 = 2131558428;
	/**
	 * After the out-of-order field the sequence resumes at 2131559037, which is 2131559037 -
	 * 2131558968 = 69 above the last in-order value.
	 */
	public static int res2131559037 = 2131559037;
	public static int res2131559038 = 2131559038;
	public static int res2131559039 = 2131559039;
	/**
	 * The widest upward step between neighbours in this class: 2131559152 - 2131559039 = 113.
	 */
	public static int res2131559152 = 2131559152;
	public static int res2131559154 = 2131559154;
	public static int res2131559158 = 2131559158;
	public static int res2131559159 = 2131559159;
	public static int res2131559160 = 2131559160;
	public static int res2131559162 = 2131559162;
	public static int res2131559163 = 2131559163;
	public static int res2131559164 = 2131559164;
	public static int res2131559165 = 2131559165;
	public static int res2131559166 = 2131559166;
	public static int res2131559167 = 2131559167;
	public static int res2131559168 = 2131559168;
	public static int res2131559169 = 2131559169;
	public static int res2131559170 = 2131559170;
	public static int res2131559171 = 2131559171;
	/**
	 * 2131559180 follows 2131559171 after a gap of 9. The run before it rises by one from
	 * 2131559162 through 2131559171.
	 */
	public static int res2131559180 = 2131559180;
	public static int res2131559181 = 2131559181;
	public static int res2131559183 = 2131559183;
	public static int res2131559184 = 2131559184;
	public static int res2131559185 = 2131559185;
	public static int res2131559193 = 2131559193;
	public static int res2131559194 = 2131559194;
	/**
	 * The final and highest value in the class. The whole table spans 2131559196 - 2131558428 =
	 * 768, though far fewer fields than that exist because of the holes above.
	 */
	public static int res2131559196 = 2131559196;
}
