/*
 * Holds a flat table of integer identifiers as public static int fields, each initialized to the
 * same number that appears in its name, with no methods and no logic. A value is reached only
 * through its field name, since the class offers no lookup, iteration or range check. Nothing here
 * checks, derives or sorts the values. Each initializer is a plain literal, run once when the
 * class is initialized. The fields are not final, so every reader shares one changeable copy per
 * loaded class.
 */
package resources;

/**
 * Declared final and given no constructor, so the compiler adds a public no-argument one. An
 * instance created with it carries no state, because every field below is static and lives on the
 * class itself.
 */
public final class ResourceType08 {
	/**
	 * Static but not final, so this is not a compile-time constant. Code in other classes reads
	 * the field at run time instead of copying 2131230862 into itself, and the field cannot serve
	 * as a switch case label or an annotation element value. Changing the literal here therefore
	 * reaches callers once this class alone is recompiled.
	 */
	public static int res2131230862 = 2131230862;
	/**
	 * Values are not contiguous: this one is 2131230878 - 2131230862 = 16 above the previous
	 * field. No field is computed from another, so adding or removing one leaves all the others
	 * unchanged.
	 */
	public static int res2131230878 = 2131230878;
	public static int res2131230880 = 2131230880;
	public static int res2131230881 = 2131230881;
	public static int res2131230890 = 2131230890;
	public static int res2131230891 = 2131230891;
	public static int res2131230892 = 2131230892;
	public static int res2131230899 = 2131230899;
	public static int res2131230902 = 2131230902;
	public static int res2131230908 = 2131230908;
	public static int res2131230909 = 2131230909;
	public static int res2131230911 = 2131230911;
	public static int res2131230916 = 2131230916;
	public static int res2131230921 = 2131230921;
	public static int res2131230922 = 2131230922;
	public static int res2131230923 = 2131230923;
	public static int res2131230927 = 2131230927;
	public static int res2131230930 = 2131230930;
	public static int res2131230931 = 2131230931;
	public static int res2131230937 = 2131230937;
	public static int res2131230938 = 2131230938;
	public static int res2131230939 = 2131230939;
	public static int res2131230943 = 2131230943;
	public static int res2131230944 = 2131230944;
	public static int res2131230947 = 2131230947;
	public static int res2131230948 = 2131230948;
	public static int res2131230954 = 2131230954;
	public static int res2131230962 = 2131230962;
	public static int res2131230963 = 2131230963;
	public static int res2131230965 = 2131230965;
	public static int res2131230968 = 2131230968;
	public static int res2131230969 = 2131230969;
	public static int res2131230970 = 2131230970;
	public static int res2131230971 = 2131230971;
	public static int res2131230972 = 2131230972;
	public static int res2131230979 = 2131230979;
	public static int res2131230985 = 2131230985;
	public static int res2131230986 = 2131230986;
	public static int res2131230989 = 2131230989;
	public static int res2131230990 = 2131230990;
	/**
	 * The jump from 2131230990 to 2131231004 is 14; this class never compares or subtracts its
	 * values, so such gaps need no handling here.
	 */
	public static int res2131231004 = 2131231004;
	public static int res2131231005 = 2131231005;
	public static int res2131231010 = 2131231010;
	public static int res2131231011 = 2131231011;
	public static int res2131231014 = 2131231014;
	public static int res2131231034 = 2131231034;
	public static int res2131231035 = 2131231035;
	public static int res2131231076 = 2131231076;
	public static int res2131231078 = 2131231078;
	public static int res2131231080 = 2131231080;
	/**
	 * Any class that can see this one may assign a new value to this or any other field here. The
	 * change then shows for every later reader of the same loaded class, since each static field
	 * has exactly one copy per class.
	 */
	public static int res2131231181 = 2131231181;
	public static int res2131231182 = 2131231182;
	public static int res2131231186 = 2131231186;
	public static int res2131231187 = 2131231187;
	public static int res2131231188 = 2131231188;
	public static int res2131231192 = 2131231192;
	public static int res2131231199 = 2131231199;
	public static int res2131231202 = 2131231202;
	public static int res2131231203 = 2131231203;
	public static int res2131231204 = 2131231204;
	public static int res2131231206 = 2131231206;
	public static int res2131231212 = 2131231212;
	public static int res2131231214 = 2131231214;
	public static int res2131231215 = 2131231215;
	public static int res2131231225 = 2131231225;
	public static int res2131231226 = 2131231226;
	public static int res2131231228 = 2131231228;
	public static int res2131231232 = 2131231232;
	public static int res2131231248 = 2131231248;
	public static int res2131231251 = 2131231251;
	public static int res2131231252 = 2131231252;
	public static int res2131231253 = 2131231253;
	public static int res2131231255 = 2131231255;
	public static int res2131231268 = 2131231268;
	public static int res2131231274 = 2131231274;
	public static int res2131231280 = 2131231280;
	public static int res2131231288 = 2131231288;
	public static int res2131231304 = 2131231304;
	public static int res2131231305 = 2131231305;
	public static int res2131231306 = 2131231306;
	public static int res2131231309 = 2131231309;
	public static int res2131231310 = 2131231310;
	public static int res2131231311 = 2131231311;
	public static int res2131231332 = 2131231332;
	public static int res2131231337 = 2131231337;
	public static int res2131231340 = 2131231340;
	public static int res2131231347 = 2131231347;
	public static int res2131231359 = 2131231359;
	public static int res2131231361 = 2131231361;
	public static int res2131231364 = 2131231364;
	public static int res2131231365 = 2131231365;
	public static int res2131231369 = 2131231369;
	public static int res2131231381 = 2131231381;
	/**
	 * The run from 2131231399 to 2131231407 steps by one, but nothing here depends on that, and
	 * the class itself offers no way to reach one field from another by adding an offset.
	 */
	public static int res2131231399 = 2131231399;
	public static int res2131231400 = 2131231400;
	public static int res2131231401 = 2131231401;
	public static int res2131231402 = 2131231402;
	public static int res2131231403 = 2131231403;
	public static int res2131231404 = 2131231404;
	public static int res2131231405 = 2131231405;
	public static int res2131231406 = 2131231406;
	public static int res2131231407 = 2131231407;
	public static int res2131231409 = 2131231409;
	public static int res2131231414 = 2131231414;
	public static int res2131231415 = 2131231415;
	public static int res2131231416 = 2131231416;
	public static int res2131231421 = 2131231421;
	public static int res2131231422 = 2131231422;
	public static int res2131231423 = 2131231423;
	public static int res2131231424 = 2131231424;
	public static int res2131231428 = 2131231428;
	public static int res2131231430 = 2131231430;
	public static int res2131231433 = 2131231433;
	public static int res2131231435 = 2131231435;
	public static int res2131231438 = 2131231438;
	/**
	 * Because the fields are neither final nor volatile, a value written by one thread after class
	 * initialization is not guaranteed to be seen by another thread unless the two synchronize.
	 * The values set by these initializers are visible to every thread, since the JVM finishes
	 * class initialization before any thread can read a field.
	 */
	public static int res2131231441 = 2131231441;
	public static int res2131231442 = 2131231442;
	public static int res2131231444 = 2131231444;
	public static int res2131231445 = 2131231445;
	public static int res2131231446 = 2131231446;
	public static int res2131231447 = 2131231447;
	public static int res2131231450 = 2131231450;
	public static int res2131231451 = 2131231451;
	public static int res2131231452 = 2131231452;
	public static int res2131231453 = 2131231453;
	public static int res2131231454 = 2131231454;
	public static int res2131231457 = 2131231457;
	public static int res2131231458 = 2131231458;
	public static int res2131231460 = 2131231460;
	public static int res2131231461 = 2131231461;
	public static int res2131231462 = 2131231462;
	public static int res2131231464 = 2131231464;
	public static int res2131231465 = 2131231465;
	public static int res2131231466 = 2131231466;
	public static int res2131231467 = 2131231467;
	public static int res2131231471 = 2131231471;
	public static int res2131231472 = 2131231472;
	public static int res2131231481 = 2131231481;
	public static int res2131231482 = 2131231482;
	public static int res2131231491 = 2131231491;
	public static int res2131231499 = 2131231499;
	public static int res2131231510 = 2131231510;
	public static int res2131231511 = 2131231511;
	public static int res2131231543 = 2131231543;
	public static int res2131231555 = 2131231555;
	public static int res2131231620 = 2131231620;
	public static int res2131231624 = 2131231624;
	public static int res2131231626 = 2131231626;
	public static int res2131231628 = 2131231628;
	public static int res2131231633 = 2131231633;
	public static int res2131231634 = 2131231634;
	public static int res2131231637 = 2131231637;
	public static int res2131231638 = 2131231638;
	public static int res2131231642 = 2131231642;
	public static int res2131231645 = 2131231645;
	public static int res2131231665 = 2131231665;
	/**
	 * The step from 2131231665 to 2131232099 is 434, the widest between neighbouring fields in
	 * this class.
	 */
	public static int res2131232099 = 2131232099;
	public static int res2131232100 = 2131232100;
	public static int res2131232101 = 2131232101;
	public static int res2131232103 = 2131232103;
	public static int res2131232104 = 2131232104;
	public static int res2131232111 = 2131232111;
	public static int res2131232122 = 2131232122;
	public static int res2131232123 = 2131232123;
	public static int res2131232124 = 2131232124;
	public static int res2131232125 = 2131232125;
	public static int res2131232126 = 2131232126;
	public static int res2131232127 = 2131232127;
	public static int res2131232128 = 2131232128;
	public static int res2131232129 = 2131232129;
	public static int res2131232130 = 2131232130;
	public static int res2131232131 = 2131232131;
	public static int res2131232132 = 2131232132;
	public static int res2131232133 = 2131232133;
	public static int res2131232134 = 2131232134;
	public static int res2131232135 = 2131232135;
	/**
	 * 2131232164 follows 2131232135 with a gap of 29; from here the values climb by one through
	 * 2131232189.
	 */
	public static int res2131232164 = 2131232164;
	public static int res2131232165 = 2131232165;
	public static int res2131232166 = 2131232166;
	public static int res2131232167 = 2131232167;
	public static int res2131232168 = 2131232168;
	public static int res2131232169 = 2131232169;
	public static int res2131232170 = 2131232170;
	public static int res2131232171 = 2131232171;
	public static int res2131232172 = 2131232172;
	public static int res2131232173 = 2131232173;
	public static int res2131232174 = 2131232174;
	public static int res2131232175 = 2131232175;
	public static int res2131232176 = 2131232176;
	public static int res2131232177 = 2131232177;
	public static int res2131232178 = 2131232178;
	public static int res2131232179 = 2131232179;
	public static int res2131232180 = 2131232180;
	public static int res2131232181 = 2131232181;
	public static int res2131232182 = 2131232182;
	public static int res2131232183 = 2131232183;
	public static int res2131232184 = 2131232184;
	public static int res2131232185 = 2131232185;
	public static int res2131232186 = 2131232186;
	public static int res2131232187 = 2131232187;
	public static int res2131232188 = 2131232188;
	public static int res2131232189 = 2131232189;
	public static int res2131232193 = 2131232193;
	public static int res2131232195 = 2131232195;
	public static int res2131232196 = 2131232196;
	public static int res2131232197 = 2131232197;
	/**
	 * Declared last yet smaller than the first field, 2131230857 < 2131230862. Initializers run in
	 * textual order, but each is a literal, so moving this line changes no value. The largest
	 * value in the class, 2131232197, stays 2147483647 - 2131232197 = 16251450 below the int
	 * limit, so no literal here overflows.
	 */
	public static int res2131230857 = 2131230857;
}
