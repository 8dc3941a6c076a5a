/*
 * Holds a filter mode string and one list of FilterInfo entries, which starts out empty in a newly
 * constructed bean.
 */
package com.qihoo.mifi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterListBean implements Serializable {

    private static final long serialVersionUID = 6570152889956701206L;

    public String mode;

    public ArrayList<FilterInfo> filters;

    /**
     * Creating the list here lets callers add entries to a new bean without a null check.
     */
    public FilterListBean() {
        filters = new ArrayList<FilterInfo>();
    }

}
