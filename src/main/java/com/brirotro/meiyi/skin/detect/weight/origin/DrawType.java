/*
 * Bit flags for the mark kinds the skin photo view can overlay; callers OR flags into one int and
 * the view tests each flag with AND.
 */
package com.brirotro.meiyi.skin.detect.weight.origin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DrawType {
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}


	public static final int ACNE = 0x01;
	public static final int ACNE_PIT = 0x02 << 1;
	public static final int BLACK_HEAD = 0x02 << 2;
	public static final int ACNE_MARK = 0x02;
	public static final int EYR_BAG = 0x02 << 3;
	public static final int SPOT = 0x02 << 4;
	public static final int MOLE = 0x02 << 5;


	/**
	 * 127, the OR of all seven flags (1+2+4+8+16+32+64).
	 */
	public static final int ALL = 0x7F;

}
