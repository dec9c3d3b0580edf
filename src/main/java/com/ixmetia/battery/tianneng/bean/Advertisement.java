package com.ixmetia.battery.tianneng.bean;

/**
 * 首页轮播的一页（占位，无字段）
 */
public class Advertisement {
}
