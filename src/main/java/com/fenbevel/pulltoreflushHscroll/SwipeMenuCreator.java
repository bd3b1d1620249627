/*
 * Callback interface that fills in a given SwipeMenu through create.
 */
package com.fenbevel.pulltoreflushHscroll;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
