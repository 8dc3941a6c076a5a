/*
 * Holds a filter mode string with separate blacklist and whitelist lists of FilterInfo entries,
 * both created empty when the bean is constructed.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterListsBean implements Serializable {

    private static final long serialVersionUID = -7756100794709820385L;

    public String mode;

    public ArrayList<FilterInfo> blacklist;

    public ArrayList<FilterInfo> whitelist;

    /**
     * Both lists are created here, so a new bean never starts with either list null.
     */
    public FilterListsBean() {
        blacklist = new ArrayList<FilterInfo>();
        whitelist = new ArrayList<FilterInfo>();
    }

}
