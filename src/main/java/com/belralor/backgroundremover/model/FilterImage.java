/*
 * Pairs a filter value with a drawable resource id; the constructor takes the filter first.
 */
package com.belralor.backgroundremover.model;

public class FilterImage {
    public int drawable;
    public int filter;

    public FilterImage(int filter, int drawable) {
        this.filter = filter;
        this.drawable = drawable;
    }
}
