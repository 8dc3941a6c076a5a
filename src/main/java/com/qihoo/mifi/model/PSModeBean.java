/*
 * Holds the psMode flag and its psTime value as an int.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class PSModeBean implements Serializable {

    public boolean psMode;
    
    public int psTime;

}
