/*
 * Holds three time values (tmCurrent, tmTotal and tmMonth) as longs.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MobileDataTimeBean implements Serializable {

	public long tmCurrent;

	public long tmTotal;

	public long tmMonth;

}
