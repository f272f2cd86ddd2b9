/*
 * Lists the server endpoints as String constants. Most hold only a path starting with a version
 * segment such as /v1/ or /v2/, with no host. A few near the end are full addresses, either built
 * from SERVER_PREFIX or STATIC_PREFIX or written out whole. Entries ending in = or ? expect the
 * caller to append a value or a query string. Interface fields are implicitly public static final,
 * so these are compile-time constants copied into the classes that use them, and those classes
 * must be recompiled when a value changes.
 */
package com.dradeto.base.utils;

public interface Url {
    /**
     * There is no trailing slash, so joining this prefix with a path that starts with / gives
     * exactly one slash between host and path.
     */
    public static String SERVER_PREFIX = "https://app.shop.example";
    public static String STATIC_PREFIX = "https://static.shop.example";
    /**
     * The two status queries differ in file name, not in version segment.
     */
    public static String USER_AUTH_STATUS = "/v1/credit_check/user_auth_status.shtml";//获取用户认证状态
    public static String USER_AUTH_STATUS_V2 = "/v1/credit_check/user_auth_status_new.shtml";//获取用户认证状态
    /**
     * Callers append the parent category id after Id=, so an id of 1 gives a path ending in ?Id=1.
     */
    public static String ALL_SECOND_CATEGORY = "/v1/annie_category/get_second_children.shtml?Id="; //获取所有二级类目
    public static String ALL_SECOND_PRODUCTS = "/v1/annie_category/get_category_products.shtml?id=";  //根据二级类目id获取商品列表
    public static String ALL_FIRST_CATEGORY = "/v1/annie_category/get_parent_category_and_child.shtml"; // 获取所有一级类目及每个一级类目下的二级类目
    public static String ALL_FIRST_SECOND_CATEGORY = "/v1/annie_category/get_all_category_info.shtml"; //获取全部一级类目信息及其二级类目
    /**
     * Takes a page number appended after page=.
     */
    public static String PRODUCT_GROUP = "/v1/products/get_product_group.shtml?page="; // 获取商品组

    /**
     * PRODUCT_DETAIL and PRODUCT_DETAIL_STATUS hold the same path, and editing one leaves the
     * other unchanged. The V2 entry differs only in its /v2/ segment.
     */
    public static String PRODUCT_DETAIL = "/v1/products/get_product_details_and_status.shtml?product_id=";  //根据商品id获取商品信息
    public static String PRODUCT_DETAIL_STATUS = "/v1/products/get_product_details_and_status.shtml?product_id=";
    public static String PRODUCT_DETAIL_V2 = "/v2/products/get_product_details_and_status.shtml?product_id=";
    /**
     * Takes a product group id appended after the final =.
     */
    public static String ELITE_PRODUCT = "/v1/products/get_products_of_group_orignial.shtml?product_group_id=";
    //精品推荐产品

    public static String GET_PERSONAL_INFO = "/v1/annieAuthProcess/get_user_base_info.shtml"; //获取个人信息
    /**
     * The v2 and v1 entries in these pairs share a file name and differ only in the version
     * segment.
     */
    public static String CHECK_USER_INFO = "/v2/annieAuthProcess/get_user_base_info.shtml"; //获取个人信息
    public static String GET_CONTACT_INFO = "/v1/annieAuthProcess/get_contact_info.shtml"; //获取联系人
    public static String GET_CONTACT_INFO_V2 = "/v2/annieAuthProcess/get_contact_info.shtml"; //获取联系人
    public static String ADD_CONTACT = "/v1/annieAuthProcess/add_contact_info.shtml"; //上传联系人
    public static String ADD_CONTACT_NEW = "/v1/annieAuthProcess/add_contact_info_new.shtml"; //上传联系人
    public static String GET_BANK_CARD = "/v1/annieAuthProcess/get_auth_bank_card_info.shtml";  //查询银行卡信息
    /**
     * This is the same string as FIRST_PAY_SUCCESS further down.
     */
    public static String ADD_FIRST_BANK_CARD = "/v2/registration/add_bank_account.shtml";   //第一次绑定银行卡
    public static String ADD_NEW_BANK_CARD = "/v1/order/add_bank_card.shtml";   //重新绑定银行卡
    public static String ADD_USER_INFO = "/v1/annieAuthProcess/add_user_basic_info.shtml"; //用户基本个人信息上传
    public static String GET_USER_ADDRESS_INFO = "/v1/annieAuthProcess/get_user_address_info.shtml";
    //获取用户地址信息
    public static String BANK_CARDS = "/v1/order/get_all_bank_cards.shtml";
    public static String BANK_CARD_TYPE = "/v1/order/get_lianlian_bankcard_bininfo.shtml";     //lianlian的银行卡类型

    public static String CREDIT_AMOUNT = "/v1/annieAuthProcess/show_annie_amount.shtml"; //完成基本个人信息后，显示信用额度
    public static String CREDIT_AMOUNT_WITH_IMEI = "/v1/annieAuthProcess/show_annie_amount_with_phoneIdentityNo.shtml";
    /**
     * CHECK_AUDIT_STATUS and JUDGE_USER_STATUS are identical strings; JUDGE_USER_STATU_NEW points
     * at a different file.
     */
    public static String CHECK_AUDIT_STATUS = "/v1/annieAuthProcess/judge_user_status.shtml"; //判断用户是填在哪一步的。
    public static String JUDGE_USER_STATUS = "/v1/annieAuthProcess/judge_user_status.shtml"; //判断用户是填在哪一步的。
    public static String JUDGE_USER_STATU_NEW = "/v1/annieAuthProcess/judge_user_status_new.shtml"; //判断用户是填在哪一步的。
    public static String CHECK_OVER_DUE = "/v1/annieAuthProcess/judge_credit_amount.shtml";  //判断用户是否逾期
    public static String CHECK_IS_OVER = "/v1/order/judge_user_is_over.shtml";  //判断用户是否逾期
    public static String CHECK_IS_UPLOAD_CONTACTS = "/v1/annieAuthProcess/contacts_info_is_exist.shtml";  //判断用户是否上传了通讯录信息
    public static String GET_INFO_AFTER_PAY = "/v1/order/user_details_after_pay.shtml"; //支付以后调用此接口，装载
    /**
     * This path already carries a fixed app_type query, so any further parameter must be joined
     * with & rather than ?.
     */
    public static String APP_INFO = "/v1/registration/notify_app_update.shtml?app_type=android";


    public static String GET_TOKEN = "/v1/get_token.shtml";

    public static String UPGRADE_CREDIT = "/v1/annieAuthProcess/get_develop_credit_amount.shtml"; //额度提升
    public static String UPGRADE_CREDIT_V2 = "/v2/annieAuthProcess/get_develop_credit_amount.shtml"; //额度提升
    public static String UPLOAD_CONTACTS = "/v1/credit_check/upload_contacts_list.shtml";  //发送上传联系人请求
    public static String CHECK_CREDIT_ENOUGH = "/v1/credit_check/check_credit_enough_for_order.shtml"; // 确认订单前检查信用是否充足
    public static String JUDGE_CREDIT = "/v1/order/judge_score_before_pay.shtml"; // 支付前判断信用
    public static String GET_CELL_CONFIRMATION_CODE = "/v1/registration/get_cell_confirmation_code.shtml";    //获取验证码
    public static String REGISTER_CELL_WITH_CONFIRMATION_CODE = "/v1/registration/register_cell_with_confirmation_code.shtml";    //注册用户 通过手机号和验证码进行注册

    public static String SEND_PASSWORD_RESET_CODE = "/v1/registration/send_password_reset_code.shtml";    //找回密码
    public static String RESET_PASSWORD_WITH_RESET_CODE = "/v1/registration/reset_password_with_reset_code.shtml";    //忘记密码重新重置密码
    public static String AUTHORIZATION_TB_SUCCESS = "/v1/wecashauth/auth_tb_success.shtml";    //授权成功
    public static String AUTH_TB_SUCCESS = "/v1/wecashauth/auth_taobao_success.shtml";    //授权成功

    /**
     * This is the same path as ADD_FIRST_BANK_CARD above.
     */
    public static String FIRST_PAY_SUCCESS = "/v1/registration/add_bank_account.shtml";

    //获取所有订单列表
    public static String GET_ALL_ORDER_LIST = "/v1/order/list_all_orders.shtml";  //获取所有订单
    /**
     * Order and message lists come in v1 and v2 forms that share their file names.
     */
    public static String GET_ALL_ORDER_LIST_V2 = "/v2/order/list_all_orders.shtml";  //获取所有订单
    public static String LIST_ALL_UNPAID_ORDERS_V2 = "/v2/order/list_all_unpaid_orders.shtml";  //获取未支付订单
    /**
     * This is the same path as BANK_CARDS above.
     */
    public static String GET_ALL_BANK_CARDS = "/v1/order/get_all_bank_cards.shtml";  //获取所有银行卡
    public static String CONFIRM_ORDER = "/v1/order/confirm_order.shtml";    //确认订单
    /**
     * This is the same path as GET_ORDER_INFO below.
     */
    public static String ORDER_DETAILS_FOR_ID = "/v1/order/order_details_for_id.shtml";
    public static String MESSAGE_ALL = "/v1/news/list_all_news.shtml";  //获取所有消息
    public static String MESSAGE_ALL_V2 = "/v2/news/list_all_news.shtml";  //获取所有消息
    public static String MESSAGE_UN_READ = "/v1/news/list_un_read_news.shtml";  //获取未读消息
    public static String MESSAGE_UN_READ_V2 = "/v2/news/list_un_read_news.shtml";  //获取未读消息
    public static String MESSAGE_TO_ALL = "/v1/news/update_all_news_to_already_read.shtml"; //将所有消息标记为已读
    public static String MESSAGE_TO_ALREADY = "/v1/news/update_to_already_read.shtml"; //将某一消息标记为已读
    public static String ALI_PAY_SIGN = "/v1/order/get_payment_info.shtml";    //支付宝签名

    /**
     * Ends with ?, so callers append key=value pairs joined by &.
     */
    public static String VISIT_STATISTIC = "/v1/pv/statistics/add_statistic.shtml?";  // 统计信息
    public static String SET_REGISTRATION_ID = "/v1/order/set_registration_id.shtml";  //提交推送注册ID
    public static String CHANGE_PWD = "/v1/registration/reset_password_with_old_one.shtml"; //修改密码
    public static String CANCEL_ORDER = "/v1/order/user_cancle_order.shtml";    //取消订单
    public static String GET_CUS_ID = "/v1/wecashauth/get_user_cust_id.shtml";
    public static String GET_ORDER_INFO = "/v1/order/order_details_for_id.shtml";
    public static String GET_ORDER_INFO_V2 = "/v2/order/order_details_for_id.shtml";
    public static String REPAY_DETAILS_FOR_ID = "/v2/order/repay_details_for_id.shtml";
    /**
     * Differs from LIST_ALL_UNPAID_ORDERS_V2 only in the version segment.
     */
    public static String LIST_ALL_UNPAID_ORDERS = "/v1/order/list_all_unpaid_orders.shtml";  //获取未支付订单


    //完整地址
    public static String WECASH_TAOBAO_AUTH = "https://auth.wecash.net/auth/taobaoAuth";
    /**
     * Built at compile time from STATIC_PREFIX, so it is a complete address that can be loaded
     * directly, unlike the path-only entries.
     */
    public static String FAQ = STATIC_PREFIX + "/annie_page/faq/faq.html";
    public static String ORDER_PROTOCOL = STATIC_PREFIX + "/annie_page/agree/installmentAgreement.html";
    public static String REGISTER_PROTOCOL = STATIC_PREFIX + "/annie_page/agree/annieAgree.html";
    /**
     * This is a path only, unlike the full addresses around it, so it still needs SERVER_PREFIX in
     * front.
     */
    public static String LIAN_LIAN_SIGN = "/v1/order/get_lianLian_payment_info.shtml"; //orderNo
    public static String LIANLIAN_CHECK_PAY = "/v1/order/get_lianLian_payment_info_check_bankCard.shtml"; //orderNo
    public static String LOGICTICS = "/v1/order/get_address_logistics.shtml";
    /**
     * This is the only server endpoint stored with SERVER_PREFIX already prepended, so adding the
     * prefix again would repeat the host.
     */
    public static String UPLOAD_ID = SERVER_PREFIX + "/v1/credit_check/upload_image.shtml";  //上传身份证照片
    public static String BANK_CARD_LIST = STATIC_PREFIX + "/annie_page/bankcard_list/pay-bank.html";     //银行卡列表
}
