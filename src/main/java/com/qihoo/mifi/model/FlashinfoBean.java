/*
 * Holds a flash chip's maker and device codes, and declares three device code constants to compare
 * deviceCode against.
 */
package com.qihoo.mifi.model;

public class FlashinfoBean {
    public static final int DEVICECODE_JSC = 0xab;
    public static final int DEVICECODE_MICRON = 0xaa;
    public static final int DEVICECODE_HYNIX = 0xbc;

    public int makerCode; // 厂商ID,标识该Flash是哪个厂商的
    public int deviceCode; // 器件ID,标识该Flash的具体型号
}
