/*
 * Callback with a single method that is given a SwipeMenu to build.
 */
package com.dortatia.ren.widget;

/**
 * Creator
 * 菜单创建器
 */

 public interface SwipeMenuCreator {
     void create(SwipeMenu swipeMenu);
 }
