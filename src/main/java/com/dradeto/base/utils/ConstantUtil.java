/*
 * Collects shared constants: cache lifetimes in milliseconds stored as strings, SQLite table and
 * cache key names, a content URI and a support phone number.
 */
package com.dradeto.base.utils;

public interface ConstantUtil {

    //缓存时间周期（毫秒）
    public static String CATEGORY_TIME = "1800000"; //30 * 60 * 1000  商品分类缓存时间周期
    /**
     * Like the other two periods, this is text, so an expiry check needs Long.parseLong; "900000"
     * gives 900000 ms.
     */
    public static String GOOD_PRODUCT_TIME = "900000"; //15 * 60 * 1000  产品详细信息缓存时间周期
    public static String ELITE_BANNER_TIME = "1800000"; //30 * 60 * 1000  选购专享轮播图缓存时间

    //SQLite数据库相关字段名
    public static String TOKEN_TB_NAME = "token";  //token表名称
    public static String CACHE_GOOD_PRODUCT = "goodProduct";  //产品详细信息轮播图字段
    public static String CACHE_CATEGORY = "category"; //商品分类缓存字段
    public static String CACHE_ELITE_BANNER = "eliteBanner"; //选购专享轮播图缓存字段
    public static String CACHE_TB_NAME = "cacheData";  //缓存表名称
    public static String DB_URI = "content://welcome.to.annie";  //数据库UIR
    public static String CONTACT_NUMBER = "01012345678";   //客服电话
}
