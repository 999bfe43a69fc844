package app.resources;

/**
 * Every field here is public static but not final, so none is a compile-time constant. That has
 * three effects. None can serve as a switch case label or an annotation value. Callers read the
 * current field value at run time rather than a copy fixed into their own class files. Any code in
 * any package can reassign a field, and every later reader sees the new value. Nothing here
 * synchronizes writes, so under the Java memory model a write on one thread is not guaranteed to
 * be visible to reads on another without outside synchronization. The class is final and declares
 * no constructor, so it gets Java's default public no-argument constructor. Every field is static,
 * so an instance holds no state of its own.
 */
public final class ResourceIds2 {

    // Resource ID constants; the idL* entries form the lower-case series.

    public static int idA = 2131951659;
    /**
     * Within a group, values ascend in suffix order: base, 0 to 9, then a to e. For example, idA =
     * 2131951659, idA0 = 2131951757 and idA1 = 2131951901. Sorting a group's fields by value
     * reproduces their declaration order.
     */
    public static int idA0 = 2131951757;
    public static int idA1 = 2131951901;
    public static int idA2 = 2131952048;
    public static int idA3 = 2131952214;
    public static int idA4 = 2131952382;
    public static int idA5 = 2131952541;
    public static int idA6 = 2131952665;
    public static int idA7 = 2131952882;
    public static int idA8 = 2131953056;
    public static int idA9 = 2131953133;
    /**
     * Suffix a follows suffix 9 in value, so the ascending order within a group runs 0 to 9 before
     * any letter suffix. For example, idA9 = 2131953133 is followed by idAa = 2131953241.
     */
    public static int idAa = 2131953241;
    public static int idAb = 2131953375;
    public static int idAc = 2131953508;
    public static int idAd = 2131953600;
    public static int idAe = 2131953713;

    /**
     * For a given suffix, values rise with the group letter, but the steps between neighbours are
     * uneven. For example, idA = 2131951659 and idB = 2131951660 differ by 1, while idC =
     * 2131951662 is 2 above idB. idA0 = 2131951757 and idB0 = 2131951760 differ by 3. No field can
     * be derived from another by adding a fixed offset; each one must be read by name.
     */
    public static int idB = 2131951660;
    public static int idB0 = 2131951760;
    public static int idB1 = 2131951902;
    public static int idB2 = 2131952049;
    public static int idB3 = 2131952215;
    public static int idB4 = 2131952383;
    public static int idB5 = 2131952542;
    public static int idB6 = 2131952668;
    public static int idB7 = 2131952883;
    public static int idB8 = 2131953057;
    public static int idB9 = 2131953134;
    public static int idBa = 2131953242;
    public static int idBb = 2131953376;
    public static int idBc = 2131953511;
    public static int idBd = 2131953601;
    public static int idBe = 2131953714;

    public static int idC = 2131951662;
    public static int idC0 = 2131951761;
    public static int idC1 = 2131951904;
    public static int idC2 = 2131952050;
    public static int idC3 = 2131952216;
    public static int idC4 = 2131952384;
    public static int idC5 = 2131952544;
    public static int idC6 = 2131952669;
    public static int idC7 = 2131952892;
    public static int idC8 = 2131953058;
    public static int idC9 = 2131953135;
    public static int idCa = 2131953244;
    public static int idCb = 2131953377;
    public static int idCc = 2131953512;
    public static int idCd = 2131953602;
    public static int idCe = 2131953724;

    public static int idD = 2131951666;
    public static int idD0 = 2131951762;
    public static int idD1 = 2131951909;
    public static int idD2 = 2131952051;
    public static int idD3 = 2131952218;
    public static int idD4 = 2131952387;
    public static int idD5 = 2131952551;
    public static int idD6 = 2131952670;
    public static int idD7 = 2131952895;
    public static int idD8 = 2131953059;
    public static int idD9 = 2131953136;
    public static int idDa = 2131953246;
    public static int idDb = 2131953378;
    public static int idDc = 2131953515;
    public static int idDd = 2131953603;
    public static int idDe = 2131953727;

    public static int idE = 2131951667;
    public static int idE0 = 2131951763;
    public static int idE1 = 2131951910;
    public static int idE2 = 2131952056;
    public static int idE3 = 2131952221;
    public static int idE4 = 2131952388;
    public static int idE5 = 2131952553;
    public static int idE6 = 2131952671;
    public static int idE7 = 2131952901;
    public static int idE8 = 2131953060;
    public static int idE9 = 2131953137;
    public static int idEa = 2131953247;
    public static int idEb = 2131953389;
    public static int idEc = 2131953517;
    public static int idEd = 2131953604;
    public static int idEe = 2131953729;

    public static int idF = 2131951669;
    public static int idF0 = 2131951765;
    public static int idF1 = 2131951911;
    public static int idF2 = 2131952062;
    public static int idF3 = 2131952222;
    public static int idF4 = 2131952389;
    public static int idF5 = 2131952559;
    public static int idF6 = 2131952677;
    public static int idF7 = 2131952902;
    public static int idF8 = 2131953061;
    public static int idF9 = 2131953141;
    public static int idFa = 2131953248;
    public static int idFb = 2131953390;
    public static int idFc = 2131953523;
    public static int idFd = 2131953605;
    public static int idFe = 2131953731;

    public static int idG = 2131951671;
    public static int idG0 = 2131951766;
    public static int idG1 = 2131951913;
    public static int idG2 = 2131952065;
    public static int idG3 = 2131952223;
    public static int idG4 = 2131952390;
    public static int idG5 = 2131952562;
    public static int idG6 = 2131952681;
    public static int idG7 = 2131952903;
    public static int idG8 = 2131953062;
    public static int idG9 = 2131953142;
    public static int idGa = 2131953250;
    public static int idGb = 2131953395;
    public static int idGc = 2131953524;
    public static int idGd = 2131953606;
    public static int idGe = 2131953734;

    public static int idH = 2131951672;
    public static int idH0 = 2131951769;
    public static int idH1 = 2131951917;
    public static int idH2 = 2131952072;
    public static int idH3 = 2131952224;
    public static int idH4 = 2131952391;
    public static int idH5 = 2131952563;
    public static int idH6 = 2131952682;
    public static int idH7 = 2131952966;
    public static int idH8 = 2131953063;
    public static int idH9 = 2131953143;
    public static int idHa = 2131953251;
    public static int idHb = 2131953397;
    public static int idHc = 2131953525;
    public static int idHd = 2131953608;
    /**
     * idHe = 2131953749 is the largest value in the class. All values lie between 2131951616 and
     * 2131953749, a span of 2133, and all are positive and below Integer.MAX_VALUE, 2147483647.
     * Subtracting one field from another stays within ±2133 and cannot overflow. Adding two fields
     * always overflows int: 2131951616 + 2131951616 = 4263903232, which exceeds 2147483647 and
     * wraps to a negative number.
     */
    public static int idHe = 2131953749;

    public static int idI = 2131951675;
    public static int idI0 = 2131951770;
    public static int idI1 = 2131951921;
    public static int idI2 = 2131952073;
    public static int idI3 = 2131952228;
    public static int idI4 = 2131952397;
    public static int idI5 = 2131952564;
    public static int idI6 = 2131952690;
    public static int idI7 = 2131952968;
    public static int idI8 = 2131953064;
    public static int idI9 = 2131953148;
    public static int idIa = 2131953252;
    public static int idIb = 2131953398;
    public static int idIc = 2131953526;
    public static int idId = 2131953611;

    public static int idJ = 2131951677;
    public static int idJ0 = 2131951773;
    public static int idJ1 = 2131951927;
    public static int idJ2 = 2131952074;
    public static int idJ3 = 2131952235;
    public static int idJ4 = 2131952401;
    public static int idJ5 = 2131952565;
    public static int idJ6 = 2131952691;
    public static int idJ7 = 2131952971;
    public static int idJ8 = 2131953065;
    public static int idJ9 = 2131953151;
    public static int idJa = 2131953253;
    public static int idJb = 2131953399;
    public static int idJc = 2131953527;
    public static int idJd = 2131953613;

    public static int idK = 2131951681;
    public static int idK0 = 2131951783;
    public static int idK1 = 2131951928;
    public static int idK2 = 2131952083;
    public static int idK3 = 2131952236;
    public static int idK4 = 2131952403;
    public static int idK5 = 2131952567;
    public static int idK6 = 2131952692;
    public static int idK7 = 2131952976;
    public static int idK8 = 2131953066;
    public static int idK9 = 2131953153;
    public static int idKa = 2131953254;
    public static int idKb = 2131953400;
    public static int idKc = 2131953528;
    public static int idKd = 2131953614;

    public static int idL = 2131951683;
    public static int idL0 = 2131951786;
    public static int idL1 = 2131951931;
    public static int idL2 = 2131952085;
    public static int idL3 = 2131952237;
    public static int idL4 = 2131952404;
    public static int idL5 = 2131952575;
    public static int idL6 = 2131952693;
    public static int idL7 = 2131952980;
    public static int idL8 = 2131953067;
    public static int idL9 = 2131953154;
    /**
     * Java names are case-sensitive, so idLa and idLA are different fields with unrelated values:
     * idLa = 2131953256 here, idLA = 2131951616. The same holds for idLb/idLB, idLc/idLC and
     * idLd/idLD. A one-letter case slip still compiles and silently yields the other value.
     */
    public static int idLa = 2131953256;
    public static int idLb = 2131953401;
    public static int idLc = 2131953529;
    public static int idLd = 2131953615;

    public static int idM = 2131951689;
    public static int idM0 = 2131951787;
    public static int idM1 = 2131951932;
    public static int idM2 = 2131952087;
    public static int idM3 = 2131952241;
    public static int idM4 = 2131952458;
    public static int idM5 = 2131952577;
    public static int idM6 = 2131952694;
    public static int idM7 = 2131952981;
    public static int idM8 = 2131953068;
    public static int idM9 = 2131953156;
    public static int idMa = 2131953258;
    public static int idMb = 2131953402;
    public static int idMc = 2131953530;
    public static int idMd = 2131953622;

    public static int idN = 2131951691;
    public static int idN0 = 2131951788;
    public static int idN1 = 2131951933;
    public static int idN2 = 2131952091;
    public static int idN3 = 2131952242;
    public static int idN4 = 2131952459;
    public static int idN5 = 2131952578;
    public static int idN6 = 2131952695;
    public static int idN7 = 2131952988;
    public static int idN8 = 2131953069;
    public static int idN9 = 2131953157;
    public static int idNa = 2131953260;
    public static int idNb = 2131953403;
    public static int idNc = 2131953531;
    public static int idNd = 2131953626;

    public static int idO = 2131951692;
    public static int idO0 = 2131951789;
    public static int idO1 = 2131951934;
    public static int idO2 = 2131952092;
    public static int idO3 = 2131952247;
    public static int idO4 = 2131952460;
    public static int idO5 = 2131952580;
    public static int idO6 = 2131952696;
    public static int idO7 = 2131952989;
    public static int idO8 = 2131953070;
    public static int idO9 = 2131953158;
    public static int idOa = 2131953262;
    public static int idOb = 2131953404;
    public static int idOc = 2131953533;
    public static int idOd = 2131953631;

    public static int idP = 2131951694;
    public static int idP0 = 2131951791;
    public static int idP1 = 2131951935;
    public static int idP2 = 2131952093;
    public static int idP3 = 2131952251;
    public static int idP4 = 2131952464;
    public static int idP5 = 2131952584;
    public static int idP6 = 2131952697;
    public static int idP7 = 2131952993;
    public static int idP8 = 2131953072;
    public static int idP9 = 2131953159;
    public static int idPa = 2131953264;
    public static int idPb = 2131953405;
    public static int idPc = 2131953536;
    public static int idPd = 2131953633;

    public static int idQ = 2131951696;
    public static int idQ0 = 2131951792;
    public static int idQ1 = 2131951936;
    public static int idQ2 = 2131952094;
    public static int idQ3 = 2131952255;
    public static int idQ4 = 2131952465;
    public static int idQ5 = 2131952585;
    public static int idQ6 = 2131952698;
    public static int idQ7 = 2131952995;
    public static int idQ8 = 2131953073;
    public static int idQ9 = 2131953161;
    public static int idQa = 2131953266;
    public static int idQb = 2131953406;
    public static int idQc = 2131953537;
    public static int idQd = 2131953635;

    public static int idR = 2131951697;
    public static int idR0 = 2131951822;
    public static int idR1 = 2131951938;
    public static int idR2 = 2131952099;
    public static int idR3 = 2131952261;
    public static int idR4 = 2131952466;
    public static int idR5 = 2131952587;
    public static int idR6 = 2131952700;
    public static int idR7 = 2131952998;
    public static int idR8 = 2131953074;
    public static int idR9 = 2131953162;
    public static int idRa = 2131953267;
    public static int idRb = 2131953407;
    public static int idRc = 2131953539;
    public static int idRd = 2131953640;

    public static int idS = 2131951698;
    public static int idS0 = 2131951829;
    public static int idS1 = 2131951940;
    public static int idS2 = 2131952101;
    public static int idS3 = 2131952267;
    public static int idS4 = 2131952470;
    public static int idS5 = 2131952589;
    public static int idS6 = 2131952701;
    public static int idS7 = 2131952999;
    public static int idS8 = 2131953077;
    public static int idS9 = 2131953165;
    public static int idSa = 2131953269;
    public static int idSb = 2131953408;
    public static int idSc = 2131953541;
    public static int idSd = 2131953641;

    public static int idT = 2131951699;
    public static int idT0 = 2131951833;
    public static int idT1 = 2131951942;
    public static int idT2 = 2131952116;
    public static int idT3 = 2131952272;
    public static int idT4 = 2131952474;
    public static int idT5 = 2131952591;
    public static int idT6 = 2131952711;
    public static int idT7 = 2131953000;
    public static int idT8 = 2131953078;
    public static int idT9 = 2131953166;
    public static int idTa = 2131953271;
    public static int idTb = 2131953409;
    public static int idTc = 2131953543;
    public static int idTd = 2131953642;

    public static int idU = 2131951700;
    public static int idU0 = 2131951834;
    public static int idU1 = 2131951943;
    public static int idU2 = 2131952117;
    public static int idU3 = 2131952286;
    public static int idU4 = 2131952475;
    public static int idU5 = 2131952592;
    public static int idU6 = 2131952712;
    public static int idU7 = 2131953001;
    public static int idU8 = 2131953079;
    public static int idU9 = 2131953167;
    public static int idUa = 2131953275;
    public static int idUb = 2131953411;
    public static int idUc = 2131953544;
    public static int idUd = 2131953643;

    public static int idV = 2131951701;
    public static int idV0 = 2131951836;
    public static int idV1 = 2131951945;
    public static int idV2 = 2131952118;
    public static int idV3 = 2131952287;
    public static int idV4 = 2131952476;
    public static int idV5 = 2131952595;
    public static int idV6 = 2131952715;
    public static int idV7 = 2131953002;
    public static int idV8 = 2131953080;
    public static int idV9 = 2131953168;
    public static int idVa = 2131953277;
    public static int idVb = 2131953413;
    public static int idVc = 2131953546;
    public static int idVd = 2131953644;

    public static int idW = 2131951706;
    public static int idW0 = 2131951838;
    public static int idW1 = 2131951948;
    public static int idW2 = 2131952139;
    public static int idW3 = 2131952288;
    public static int idW4 = 2131952477;
    public static int idW5 = 2131952596;
    public static int idW6 = 2131952716;
    public static int idW7 = 2131953004;
    public static int idW8 = 2131953082;
    public static int idW9 = 2131953169;
    public static int idWa = 2131953282;
    public static int idWb = 2131953414;
    public static int idWc = 2131953548;
    public static int idWd = 2131953645;

    public static int idX = 2131951707;
    public static int idX0 = 2131951840;
    public static int idX1 = 2131951949;
    public static int idX2 = 2131952140;
    public static int idX3 = 2131952294;
    public static int idX4 = 2131952478;
    public static int idX5 = 2131952598;
    public static int idX6 = 2131952717;
    public static int idX7 = 2131953005;
    public static int idX8 = 2131953083;
    public static int idX9 = 2131953170;
    public static int idXa = 2131953283;
    public static int idXb = 2131953433;
    public static int idXc = 2131953549;
    public static int idXd = 2131953646;

    public static int idY = 2131951708;
    public static int idY0 = 2131951844;
    public static int idY1 = 2131951950;
    public static int idY2 = 2131952142;
    public static int idY3 = 2131952299;
    public static int idY4 = 2131952479;
    public static int idY5 = 2131952600;
    public static int idY6 = 2131952719;
    public static int idY7 = 2131953007;
    public static int idY8 = 2131953084;
    public static int idY9 = 2131953171;
    public static int idYa = 2131953285;
    public static int idYb = 2131953436;
    public static int idYc = 2131953550;
    public static int idYd = 2131953647;

    /**
     * Group Z holds the top upper-series value in each column: idZ = 2131951709 and idZd =
     * 2131953650. The next value in ascending order is always an idLA entry, never another
     * upper-series field. For example, idZd is followed by idLAe = 2131953653.
     */
    public static int idZ = 2131951709;
    public static int idZ0 = 2131951848;
    public static int idZ1 = 2131951955;
    public static int idZ2 = 2131952143;
    public static int idZ3 = 2131952300;
    public static int idZ4 = 2131952480;
    public static int idZ5 = 2131952603;
    public static int idZ6 = 2131952722;
    public static int idZ7 = 2131953008;
    public static int idZ8 = 2131953085;
    public static int idZ9 = 2131953172;
    public static int idZa = 2131953286;
    public static int idZb = 2131953437;
    public static int idZc = 2131953554;
    public static int idZd = 2131953650;

    /**
     * The idLA..idLZ groups hold the lowest values in the class, with idLA = 2131951616 the
     * minimum. Taken suffix column by suffix column, the whole class forms one strictly ascending
     * sequence: base, 0 to 9, then a to e. Within each column, every idL?x comes before every
     * id?x, and the last upper entry of a column sits just below the first idL entry of the next
     * column. For example, idLZ = 2131951658 is followed by idA = 2131951659, and idZ = 2131951709
     * is followed by idLA0 = 2131951711. Because the sequence is strict, no two fields share a
     * value, and a value maps back to exactly one field name.
     */
    public static int idLA = 2131951616;
    public static int idLA0 = 2131951711;
    public static int idLA1 = 2131951849;
    public static int idLA2 = 2131951956;
    public static int idLA3 = 2131952144;
    public static int idLA4 = 2131952306;
    public static int idLA5 = 2131952483;
    public static int idLA6 = 2131952609;
    public static int idLA7 = 2131952723;
    /**
     * In the 7 column the lower series is widely spread: idLA7 = 2131952723 and idLZ7 = 2131952876
     * are 153 apart. Any range test over one column has to take its bounds from the actual first
     * and last fields, not assume they are near each other.
     */
    public static int idLA8 = 2131953012;
    public static int idLA9 = 2131953086;
    public static int idLAa = 2131953173;
    public static int idLAb = 2131953287;
    public static int idLAc = 2131953438;
    public static int idLAd = 2131953556;
    /**
     * Every lower-series group has an e entry, so each holds 16 fields, and the e column starts at
     * idLAe = 2131953653. That is above idZd = 2131953650, the highest upper-series d entry.
     */
    public static int idLAe = 2131953653;

    public static int idLB = 2131951619;
    public static int idLB0 = 2131951712;
    public static int idLB1 = 2131951850;
    public static int idLB2 = 2131951963;
    public static int idLB3 = 2131952145;
    public static int idLB4 = 2131952309;
    public static int idLB5 = 2131952487;
    public static int idLB6 = 2131952610;
    public static int idLB7 = 2131952726;
    public static int idLB8 = 2131953015;
    public static int idLB9 = 2131953087;
    public static int idLBa = 2131953174;
    public static int idLBb = 2131953288;
    public static int idLBc = 2131953439;
    public static int idLBd = 2131953557;
    public static int idLBe = 2131953656;

    public static int idLC = 2131951620;
    public static int idLC0 = 2131951713;
    public static int idLC1 = 2131951851;
    public static int idLC2 = 2131951964;
    public static int idLC3 = 2131952146;
    public static int idLC4 = 2131952324;
    public static int idLC5 = 2131952488;
    public static int idLC6 = 2131952612;
    public static int idLC7 = 2131952727;
    public static int idLC8 = 2131953017;
    public static int idLC9 = 2131953088;
    public static int idLCa = 2131953180;
    public static int idLCb = 2131953289;
    public static int idLCc = 2131953443;
    public static int idLCd = 2131953558;
    public static int idLCe = 2131953658;

    public static int idLD = 2131951621;
    public static int idLD0 = 2131951715;
    public static int idLD1 = 2131951857;
    public static int idLD2 = 2131951965;
    public static int idLD3 = 2131952152;
    public static int idLD4 = 2131952325;
    public static int idLD5 = 2131952489;
    public static int idLD6 = 2131952614;
    public static int idLD7 = 2131952728;
    public static int idLD8 = 2131953018;
    public static int idLD9 = 2131953089;
    public static int idLDa = 2131953181;
    public static int idLDb = 2131953290;
    public static int idLDc = 2131953445;
    public static int idLDd = 2131953559;
    public static int idLDe = 2131953672;

    public static int idLE = 2131951623;
    public static int idLE0 = 2131951716;
    public static int idLE1 = 2131951859;
    public static int idLE2 = 2131951966;
    public static int idLE3 = 2131952155;
    public static int idLE4 = 2131952333;
    public static int idLE5 = 2131952490;
    public static int idLE6 = 2131952617;
    public static int idLE7 = 2131952740;
    public static int idLE8 = 2131953020;
    public static int idLE9 = 2131953090;
    public static int idLEa = 2131953188;
    public static int idLEb = 2131953291;
    public static int idLEc = 2131953448;
    public static int idLEd = 2131953560;
    public static int idLEe = 2131953675;

    public static int idLF = 2131951625;
    public static int idLF0 = 2131951718;
    public static int idLF1 = 2131951860;
    public static int idLF2 = 2131951974;
    public static int idLF3 = 2131952156;
    public static int idLF4 = 2131952334;
    public static int idLF5 = 2131952491;
    public static int idLF6 = 2131952618;
    public static int idLF7 = 2131952741;
    public static int idLF8 = 2131953021;
    public static int idLF9 = 2131953091;
    public static int idLFa = 2131953189;
    public static int idLFb = 2131953293;
    public static int idLFc = 2131953455;
    public static int idLFd = 2131953562;
    public static int idLFe = 2131953676;

    public static int idLG = 2131951626;
    public static int idLG0 = 2131951719;
    public static int idLG1 = 2131951861;
    public static int idLG2 = 2131951976;
    public static int idLG3 = 2131952157;
    public static int idLG4 = 2131952341;
    public static int idLG5 = 2131952493;
    public static int idLG6 = 2131952622;
    public static int idLG7 = 2131952742;
    public static int idLG8 = 2131953022;
    public static int idLG9 = 2131953094;
    public static int idLGa = 2131953191;
    public static int idLGb = 2131953294;
    public static int idLGc = 2131953457;
    public static int idLGd = 2131953564;
    public static int idLGe = 2131953677;

    public static int idLH = 2131951628;
    public static int idLH0 = 2131951721;
    public static int idLH1 = 2131951863;
    public static int idLH2 = 2131951978;
    public static int idLH3 = 2131952158;
    public static int idLH4 = 2131952342;
    public static int idLH5 = 2131952494;
    public static int idLH6 = 2131952623;
    public static int idLH7 = 2131952744;
    public static int idLH8 = 2131953023;
    public static int idLH9 = 2131953097;
    public static int idLHa = 2131953192;
    public static int idLHb = 2131953298;
    public static int idLHc = 2131953459;
    public static int idLHd = 2131953565;
    public static int idLHe = 2131953678;

    public static int idLI = 2131951629;
    public static int idLI0 = 2131951724;
    public static int idLI1 = 2131951871;
    public static int idLI2 = 2131951984;
    public static int idLI3 = 2131952159;
    public static int idLI4 = 2131952343;
    public static int idLI5 = 2131952495;
    public static int idLI6 = 2131952627;
    public static int idLI7 = 2131952745;
    public static int idLI8 = 2131953024;
    public static int idLI9 = 2131953098;
    public static int idLIa = 2131953202;
    public static int idLIb = 2131953303;
    public static int idLIc = 2131953462;
    public static int idLId = 2131953566;
    public static int idLIe = 2131953680;

    public static int idLJ = 2131951630;
    public static int idLJ0 = 2131951726;
    public static int idLJ1 = 2131951872;
    public static int idLJ2 = 2131951987;
    public static int idLJ3 = 2131952160;
    public static int idLJ4 = 2131952344;
    public static int idLJ5 = 2131952497;
    public static int idLJ6 = 2131952628;
    public static int idLJ7 = 2131952748;
    public static int idLJ8 = 2131953025;
    public static int idLJ9 = 2131953099;
    public static int idLJa = 2131953204;
    public static int idLJb = 2131953316;
    public static int idLJc = 2131953463;
    public static int idLJd = 2131953567;
    public static int idLJe = 2131953684;

    public static int idLK = 2131951632;
    public static int idLK0 = 2131951728;
    public static int idLK1 = 2131951874;
    public static int idLK2 = 2131951988;
    public static int idLK3 = 2131952164;
    public static int idLK4 = 2131952349;
    public static int idLK5 = 2131952498;
    public static int idLK6 = 2131952639;
    public static int idLK7 = 2131952749;
    public static int idLK8 = 2131953027;
    public static int idLK9 = 2131953100;
    public static int idLKa = 2131953205;
    public static int idLKb = 2131953318;
    public static int idLKc = 2131953466;
    public static int idLKd = 2131953568;
    public static int idLKe = 2131953685;

    public static int idLL = 2131951633;
    public static int idLL0 = 2131951730;
    public static int idLL1 = 2131951875;
    public static int idLL2 = 2131951997;
    public static int idLL3 = 2131952165;
    public static int idLL4 = 2131952353;
    public static int idLL5 = 2131952499;
    public static int idLL6 = 2131952640;
    public static int idLL7 = 2131952826;
    public static int idLL8 = 2131953029;
    public static int idLL9 = 2131953101;
    public static int idLLa = 2131953209;
    public static int idLLb = 2131953322;
    public static int idLLc = 2131953467;
    public static int idLLd = 2131953569;
    public static int idLLe = 2131953687;

    public static int idLM = 2131951637;
    public static int idLM0 = 2131951731;
    public static int idLM1 = 2131951876;
    public static int idLM2 = 2131952005;
    public static int idLM3 = 2131952166;
    public static int idLM4 = 2131952355;
    public static int idLM5 = 2131952501;
    public static int idLM6 = 2131952641;
    public static int idLM7 = 2131952832;
    public static int idLM8 = 2131953033;
    public static int idLM9 = 2131953102;
    public static int idLMa = 2131953211;
    public static int idLMb = 2131953323;
    public static int idLMc = 2131953468;
    public static int idLMd = 2131953570;
    public static int idLMe = 2131953688;

    public static int idLN = 2131951638;
    public static int idLN0 = 2131951732;
    public static int idLN1 = 2131951880;
    public static int idLN2 = 2131952006;
    public static int idLN3 = 2131952168;
    public static int idLN4 = 2131952356;
    public static int idLN5 = 2131952502;
    public static int idLN6 = 2131952644;
    public static int idLN7 = 2131952834;
    public static int idLN8 = 2131953034;
    public static int idLN9 = 2131953103;
    public static int idLNa = 2131953215;
    public static int idLNb = 2131953326;
    public static int idLNc = 2131953473;
    public static int idLNd = 2131953571;
    public static int idLNe = 2131953689;

    public static int idLO = 2131951640;
    public static int idLO0 = 2131951733;
    public static int idLO1 = 2131951881;
    public static int idLO2 = 2131952013;
    public static int idLO3 = 2131952169;
    public static int idLO4 = 2131952358;
    public static int idLO5 = 2131952504;
    public static int idLO6 = 2131952647;
    public static int idLO7 = 2131952838;
    public static int idLO8 = 2131953036;
    public static int idLO9 = 2131953104;
    public static int idLOa = 2131953216;
    public static int idLOb = 2131953328;
    public static int idLOc = 2131953478;
    public static int idLOd = 2131953574;
    public static int idLOe = 2131953691;

    public static int idLP = 2131951641;
    public static int idLP0 = 2131951734;
    public static int idLP1 = 2131951887;
    public static int idLP2 = 2131952014;
    public static int idLP3 = 2131952174;
    public static int idLP4 = 2131952360;
    public static int idLP5 = 2131952507;
    public static int idLP6 = 2131952649;
    public static int idLP7 = 2131952839;
    public static int idLP8 = 2131953037;
    public static int idLP9 = 2131953105;
    public static int idLPa = 2131953217;
    public static int idLPb = 2131953329;
    public static int idLPc = 2131953480;
    public static int idLPd = 2131953575;
    public static int idLPe = 2131953693;

    public static int idLQ = 2131951642;
    public static int idLQ0 = 2131951736;
    public static int idLQ1 = 2131951888;
    public static int idLQ2 = 2131952023;
    public static int idLQ3 = 2131952175;
    public static int idLQ4 = 2131952363;
    public static int idLQ5 = 2131952508;
    public static int idLQ6 = 2131952650;
    public static int idLQ7 = 2131952840;
    public static int idLQ8 = 2131953038;
    public static int idLQ9 = 2131953106;
    public static int idLQa = 2131953218;
    public static int idLQb = 2131953330;
    public static int idLQc = 2131953481;
    public static int idLQd = 2131953576;
    public static int idLQe = 2131953694;

    public static int idLR = 2131951643;
    public static int idLR0 = 2131951739;
    public static int idLR1 = 2131951889;
    public static int idLR2 = 2131952024;
    public static int idLR3 = 2131952177;
    public static int idLR4 = 2131952367;
    public static int idLR5 = 2131952510;
    public static int idLR6 = 2131952651;
    public static int idLR7 = 2131952841;
    public static int idLR8 = 2131953039;
    public static int idLR9 = 2131953108;
    public static int idLRa = 2131953219;
    public static int idLRb = 2131953331;
    public static int idLRc = 2131953482;
    public static int idLRd = 2131953577;
    public static int idLRe = 2131953695;

    public static int idLS = 2131951644;
    public static int idLS0 = 2131951740;
    public static int idLS1 = 2131951890;
    public static int idLS2 = 2131952027;
    public static int idLS3 = 2131952186;
    public static int idLS4 = 2131952368;
    public static int idLS5 = 2131952519;
    public static int idLS6 = 2131952652;
    public static int idLS7 = 2131952844;
    public static int idLS8 = 2131953040;
    public static int idLS9 = 2131953109;
    public static int idLSa = 2131953220;
    public static int idLSb = 2131953332;
    public static int idLSc = 2131953483;
    public static int idLSd = 2131953580;
    public static int idLSe = 2131953696;

    public static int idLT = 2131951647;
    public static int idLT0 = 2131951742;
    public static int idLT1 = 2131951892;
    public static int idLT2 = 2131952029;
    public static int idLT3 = 2131952193;
    public static int idLT4 = 2131952369;
    public static int idLT5 = 2131952520;
    public static int idLT6 = 2131952658;
    public static int idLT7 = 2131952868;
    public static int idLT8 = 2131953042;
    public static int idLT9 = 2131953118;
    public static int idLTa = 2131953221;
    public static int idLTb = 2131953333;
    public static int idLTc = 2131953492;
    public static int idLTd = 2131953581;
    public static int idLTe = 2131953697;

    public static int idLU = 2131951648;
    public static int idLU0 = 2131951743;
    public static int idLU1 = 2131951893;
    public static int idLU2 = 2131952031;
    public static int idLU3 = 2131952195;
    public static int idLU4 = 2131952370;
    public static int idLU5 = 2131952521;
    public static int idLU6 = 2131952659;
    public static int idLU7 = 2131952869;
    public static int idLU8 = 2131953043;
    public static int idLU9 = 2131953120;
    public static int idLUa = 2131953222;
    public static int idLUb = 2131953336;
    public static int idLUc = 2131953494;
    public static int idLUd = 2131953582;
    public static int idLUe = 2131953698;

    public static int idLV = 2131951651;
    public static int idLV0 = 2131951747;
    public static int idLV1 = 2131951894;
    public static int idLV2 = 2131952032;
    public static int idLV3 = 2131952199;
    public static int idLV4 = 2131952371;
    public static int idLV5 = 2131952523;
    public static int idLV6 = 2131952660;
    public static int idLV7 = 2131952870;
    public static int idLV8 = 2131953045;
    public static int idLV9 = 2131953126;
    public static int idLVa = 2131953229;
    public static int idLVb = 2131953337;
    public static int idLVc = 2131953495;
    public static int idLVd = 2131953584;
    public static int idLVe = 2131953699;

    public static int idLW = 2131951652;
    public static int idLW0 = 2131951748;
    public static int idLW1 = 2131951895;
    public static int idLW2 = 2131952034;
    public static int idLW3 = 2131952201;
    public static int idLW4 = 2131952373;
    public static int idLW5 = 2131952537;
    public static int idLW6 = 2131952661;
    public static int idLW7 = 2131952871;
    public static int idLW8 = 2131953052;
    public static int idLW9 = 2131953128;
    public static int idLWa = 2131953230;
    public static int idLWb = 2131953346;
    public static int idLWc = 2131953502;
    public static int idLWd = 2131953586;
    public static int idLWe = 2131953706;

    public static int idLX = 2131951654;
    public static int idLX0 = 2131951752;
    public static int idLX1 = 2131951896;
    public static int idLX2 = 2131952035;
    public static int idLX3 = 2131952205;
    public static int idLX4 = 2131952374;
    public static int idLX5 = 2131952538;
    public static int idLX6 = 2131952662;
    public static int idLX7 = 2131952874;
    public static int idLX8 = 2131953053;
    public static int idLX9 = 2131953129;
    public static int idLXa = 2131953236;
    public static int idLXb = 2131953347;
    public static int idLXc = 2131953504;
    public static int idLXd = 2131953587;
    public static int idLXe = 2131953709;

    public static int idLY = 2131951657;
    public static int idLY0 = 2131951755;
    public static int idLY1 = 2131951898;
    public static int idLY2 = 2131952038;
    public static int idLY3 = 2131952210;
    public static int idLY4 = 2131952375;
    public static int idLY5 = 2131952539;
    public static int idLY6 = 2131952663;
    public static int idLY7 = 2131952875;
    public static int idLY8 = 2131953054;
    public static int idLY9 = 2131953130;
    public static int idLYa = 2131953238;
    public static int idLYb = 2131953348;
    public static int idLYc = 2131953505;
    public static int idLYd = 2131953588;
    public static int idLYe = 2131953711;

    /**
     * idLZ = 2131951658 is the largest base value of the lower series and sits exactly one below
     * idA = 2131951659. No value lies between the two series in the base column.
     */
    public static int idLZ = 2131951658;
    public static int idLZ0 = 2131951756;
    public static int idLZ1 = 2131951899;
    public static int idLZ2 = 2131952046;
    public static int idLZ3 = 2131952212;
    public static int idLZ4 = 2131952377;
    public static int idLZ5 = 2131952540;
    public static int idLZ6 = 2131952664;
    public static int idLZ7 = 2131952876;
    public static int idLZ8 = 2131953055;
    public static int idLZ9 = 2131953131;
    public static int idLZa = 2131953239;
    public static int idLZb = 2131953372;
    public static int idLZc = 2131953506;
    public static int idLZd = 2131953597;
    /**
     * idLZe is declared last but is not the largest value. In the e column it sits directly below
     * idAe: 2131953712 versus 2131953713. Declaration order and value order differ across series,
     * so scanning fields in source order does not yield ascending values.
     */
    public static int idLZe = 2131953712;
}
