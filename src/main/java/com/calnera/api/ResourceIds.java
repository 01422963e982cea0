/*
 * Groups 65 named int constants whose values cover every number from 0x7f030000 through
 * 0x7f030040, with no gaps and no value used twice.
 */
package com.calnera.api;

/**
 * The fields are public static final ints set from literals, so they are compile-time constants.
 * Callers copy the values into their own bytecode, and a changed value reaches a caller only after
 * that caller is recompiled. No constructor is declared, so Java supplies a public no-argument
 * one.
 */
public final class ResourceIds {
	/**
	 * The leading zeros do not change the value: 0x00007f030002 equals 0x7f030002, which fits in
	 * an int. Names do not follow value order here, since A_UPPER holds 0x02 while B_UPPER holds
	 * 0x01.
	 */
	public static final int RES_ID_A_UPPER = 0x00007f030002;
	public static final int RES_ID_B_UPPER = 0x00007f030001;
	public static final int RES_ID_C_UPPER = 0x00007f030003;
	public static final int RES_ID_D_UPPER = 0x00007f03000e;
	public static final int RES_ID_E_UPPER = 0x00007f030005;
	public static final int RES_ID_F_UPPER = 0x00007f030004;
	public static final int RES_ID_G_UPPER = 0x00007f030012;
	public static final int RES_ID_H_UPPER = 0x00007f030011;
	public static final int RES_ID_I_UPPER = 0x00007f030010;
	public static final int RES_ID_J_UPPER = 0x00007f030007;
	public static final int RES_ID_K_UPPER = 0x00007f030009;
	public static final int RES_ID_L_UPPER = 0x00007f03000a;
	public static final int RES_ID_M_UPPER = 0x00007f030008;
	public static final int RES_ID_N_UPPER = 0x00007f03000b;
	public static final int RES_ID_O_UPPER = 0x00007f03000f;
	public static final int RES_ID_P_UPPER = 0x00007f030013;
	public static final int RES_ID_Q_UPPER = 0x00007f03000c;
	public static final int RES_ID_R_UPPER = 0x00007f03000d;
	public static final int RES_ID_S_UPPER = 0x00007f030006;
	public static final int RES_ID_T_UPPER = 0x00007f030015;
	public static final int RES_ID_U_UPPER = 0x00007f030027;
	public static final int RES_ID_V_UPPER = 0x00007f030025;
	public static final int RES_ID_W_UPPER = 0x00007f030017;
	public static final int RES_ID_X_UPPER = 0x00007f030016;
	public static final int RES_ID_Y_UPPER = 0x00007f030018;
	public static final int RES_ID_Z_UPPER = 0x00007f030024;
	public static final int RES_ID_AA_UPPER = 0x00007f030022;
	/**
	 * The first group continues from here without the _UPPER suffix. Together the 39 constants
	 * from A_UPPER to AM take every value from 0x7f030001 to 0x7f030027.
	 */
	public static final int RES_ID_AB = 0x00007f03001a;
	public static final int RES_ID_AC = 0x00007f030026;
	public static final int RES_ID_AD = 0x00007f030020;
	public static final int RES_ID_AE = 0x00007f030014;
	public static final int RES_ID_AF = 0x00007f030021;
	public static final int RES_ID_AG = 0x00007f030023;
	public static final int RES_ID_AH = 0x00007f03001e;
	public static final int RES_ID_AI = 0x00007f03001d;
	public static final int RES_ID_AJ = 0x00007f03001c;
	public static final int RES_ID_AK = 0x00007f03001f;
	public static final int RES_ID_AL = 0x00007f03001b;
	public static final int RES_ID_AM = 0x00007f030019;
	/**
	 * The 26 single-letter constants take 0x7f030000 and every value from 0x7f030028 to
	 * 0x7f030040. A new constant that must not collide with any existing one needs a value outside
	 * 0x7f030000 to 0x7f030040.
	 */
	public static final int RES_ID_A = 0x00007f030000;
	public static final int RES_ID_B = 0x00007f03002c;
	public static final int RES_ID_C = 0x00007f030037;
	public static final int RES_ID_D = 0x00007f030038;
	public static final int RES_ID_E = 0x00007f030039;
	public static final int RES_ID_F = 0x00007f03003a;
	public static final int RES_ID_G = 0x00007f03003b;
	public static final int RES_ID_H = 0x00007f03003c;
	public static final int RES_ID_I = 0x00007f03003d;
	public static final int RES_ID_J = 0x00007f030036;
	public static final int RES_ID_K = 0x00007f030035;
	public static final int RES_ID_L = 0x00007f03002a;
	public static final int RES_ID_M = 0x00007f03002b;
	public static final int RES_ID_N = 0x00007f030033;
	public static final int RES_ID_O = 0x00007f03002d;
	public static final int RES_ID_P = 0x00007f03003e;
	public static final int RES_ID_Q = 0x00007f030040;
	public static final int RES_ID_R = 0x00007f03003f;
	public static final int RES_ID_S = 0x00007f030034;
	public static final int RES_ID_T = 0x00007f030029;
	public static final int RES_ID_U = 0x00007f030031;
	public static final int RES_ID_V = 0x00007f03002e;
	public static final int RES_ID_W = 0x00007f030030;
	public static final int RES_ID_X = 0x00007f03002f;
	public static final int RES_ID_Y = 0x00007f030028;
	public static final int RES_ID_Z = 0x00007f030032;
}
