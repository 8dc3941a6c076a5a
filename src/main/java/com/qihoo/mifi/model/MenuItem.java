/*
 * Describes one menu entry by name, function type code and chosen flag.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;

public class MenuItem implements Serializable {

    public String itemName;

    public int functionType;

    public boolean isChoosed;
}
