/*
 * Reports user taps to the UMeng analytics service, with one static method per button or dialog
 * choice. Every method passes its Context to MobclickAgent.onEvent along with a fixed event ID and
 * a fixed Chinese label, so a caller picks an event just by picking the method. The class keeps no
 * state and no method depends on another, so they can be called in any order and any number of
 * times, and each call reports one occurrence. The ID string decides which event a tap lands
 * under, so renaming a method changes nothing reported, but editing an ID moves its taps to a
 * different event.
 */
package com.dradeto.base.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Has only static methods and no fields, so nothing needs an instance. Each method is a single
 * forwarding call with no checks, so the Context reaches the library exactly as the caller passed
 * it.
 */
public class UMengUtil {

    //引导页-注册
    public static void guideRegister(Context context) {
        // The second argument is the event ID and the third is the label text attached to this
        // occurrence; guide-page taps share the click_guide_ prefix.
        MobclickAgent.onEvent(context, "click_guide_register", "引导页注册");
    }

    //引导页-登录
    public static void guideLogin(Context context) {
        // Mirrors guideRegister, differing only in the last ID segment, so the two guide buttons
        // are counted as separate events.
        MobclickAgent.onEvent(context, "click_guide_login", "引导页登录");
    }

    //注册-登录
    public static void registerLogin(Context context) {
        // The event ID decides what is counted, not the method name. This one sends
        // click_register_login for the register page's login button, and register below sends
        // click_register_register.
        MobclickAgent.onEvent(context, "click_register_login", "注册页面，点击登录");
    }

    //注册-注册
    public static void register(Context context) {
        // Most IDs follow the pattern click_<page>_<button>; here page and button are both
        // register, which is why the ID repeats the word.
        MobclickAgent.onEvent(context, "click_register_register", "注册页面，点击注册");
    }

    //登录-注册
    public static void loginRegister(Context context) {
        // The login page reverses the register page's pair: click_login_register is the login
        // page's register button, a different event from the register page's login button.
        MobclickAgent.onEvent(context, "click_login_register", "登录页面，点击注册");
    }

    //登录-登录
    public static void login(Context context) {
        // Completes the four register/login combinations, each reported under its own ID.
        MobclickAgent.onEvent(context, "click_login_login", "登录页面，点击登录");
    }

    //首页-逛好货
    public static void goodProduct(Context context) {
        // The ID uses group while the label speaks of browsing goods, so taps from this method
        // appear under click_main_group.
        MobclickAgent.onEvent(context, "click_main_group", "首页，点击逛好货");
    }

    //首页-分类
    public static void category(Context context) {
        // Home-page IDs use the click_main_ prefix, one per tab or entry point.
        MobclickAgent.onEvent(context, "click_main_category", "首页，点击分类");
    }

    //首页-点击个人中心
    public static void personalCenter(Context context) {
        // The ID uses profile for the personal center; later personal-center events follow the
        // same click_profile_ prefix.
        MobclickAgent.onEvent(context, "click_main_profile", "首页，点击个人中心");
    }

    //首页-专题banner
    public static void topicBanner(Context context) {
        // Topic content is called selection in IDs, so the home banner reports as
        // click_main_selection and taps inside the topic page use click_selection_.
        MobclickAgent.onEvent(context, "click_main_selection", "首页专题banner");
    }

    //首页-专题页面
    public static void topicProduct(Context context) {
        // Reports a product tapped on the topic page itself, separate from the home banner event.
        MobclickAgent.onEvent(context, "click_selection_product", "专题页产品");
    }

    //首页-专题页面
    public static void topicSuggestBanner(Context context) {
        // click_selection_selection is a suggested topic tapped inside a topic page, not the
        // home-page banner.
        MobclickAgent.onEvent(context, "click_selection_selection", "专题页推荐专题");
    }

    //产品详情页
    public static void productDetailBuy(Context context) {
        // The product page's buy button uses click_product_; its dialogs further down use
        // click_purchase_ instead.
        MobclickAgent.onEvent(context, "click_product_purchase", "产品详情立即购买");
    }

    //实名认证-个人信息
    public static void personalCancel(Context context) {
        // Real-name certification numbers its steps inside the ID: 1 personal info, 2 ID card, 3
        // contact, 4 bank card. Each step has quit, next and return, which gives twelve IDs in
        // total.
        MobclickAgent.onEvent(context, "click_certification1_quit", "个人信息，点击取消");
    }

    //实名认证-个人信息
    public static void personalConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_certification1_next", "个人信息，点击下一步");
    }

    //实名认证-个人信息
    public static void personalReturn(Context context) {
        // Return is tracked apart from quit, so leaving by the back button and leaving by cancel
        // are counted separately.
        MobclickAgent.onEvent(context, "click_certification1_return", "个人信息，点击返回");
    }

    //实名认证-身份证信息
    public static void idCardCancel(Context context) {
        MobclickAgent.onEvent(context, "click_certification2_quit", "身份证信息，点击取消");
    }

    //实名认证-身份证信息
    public static void idCardConfirm(Context context) {
        // Keeps the next suffix like the other steps even though the label describes a submit
        // button.
        MobclickAgent.onEvent(context, "click_certification2_next", "身份证信息，点击提交");
    }

    //实名认证-身份证信息
    public static void idCardReturn(Context context) {
        MobclickAgent.onEvent(context, "click_certification2_return", "身份证信息，点击返回");
    }

    //实名认证-联系人信息
    public static void contactCancel(Context context) {
        // Step 3 of certification; unrelated to the click_contact_ address-book events below
        // despite the shared word.
        MobclickAgent.onEvent(context, "click_certification3_quit", "联系人信息，点击取消");
    }

    //实名认证-联系人信息
    public static void contactConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_certification3_next", "联系人信息，点击下一步");
    }

    //实名认证-联系人信息
    public static void contactReturn(Context context) {
        MobclickAgent.onEvent(context, "click_certification3_return", "联系人信息，点击返回");
    }

    //实名认证-银行卡信息
    public static void bankCardCancel(Context context) {
        // Step 4, bank card; quit, next and return follow the same pattern as steps 1 to 3.
        MobclickAgent.onEvent(context, "click_certification4_quit", "银行卡信息，点击取消");
    }

    //实名认证-银行卡信息
    public static void bankCardConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_certification4_next", "银行卡信息，点击下一步");
    }

    //实名认证-银行卡信息
    public static void bankCardReturn(Context context) {
        MobclickAgent.onEvent(context, "click_certification4_return", "银行卡信息，点击返回");
    }

    //淘宝认证-授权页面
    public static void tbAuthReturn(Context context) {
        // The Taobao authorization page uses the authorization segment in its IDs, the same word
        // the purchase and profile dialogs use for Taobao.
        MobclickAgent.onEvent(context, "click_authorization_return", "淘宝认证，点击返回");
    }

    //淘宝认证-授权页面
    public static void tbAuthLogin(Context context) {
        MobclickAgent.onEvent(context, "click_authorization_login", "淘宝认证，点击登录");
    }

    //通讯录认证-通讯录页面
    public static void addressBookCancel(Context context) {
        // Address-book authorization uses click_contact_ with quit, open and return, where open
        // takes the place of next.
        MobclickAgent.onEvent(context, "click_contact_quit", "通讯录认证，点击取消");
    }

    //通讯录认证-通讯录页面
    public static void addressBookOpen(Context context) {
        MobclickAgent.onEvent(context, "click_contact_open", "通讯录认证，点击打开");
    }

    //通讯录认证-通讯录页面
    public static void addressBookReturn(Context context) {
        MobclickAgent.onEvent(context, "click_contact_return", "通讯录认证，点击返回");
    }

    //填写订单
    public static void orderReturn(Context context) {
        // Order-form IDs use click_order_ with return and submit suffixes.
        MobclickAgent.onEvent(context, "click_order_return", "填写订单，点击返回");
    }

    //填写订单
    public static void orderCommit(Context context) {
        MobclickAgent.onEvent(context, "click_order_submit", "填写订单,点击提交订单");
    }

    /**
     * Reports the pay page's back button under the click_pay_ prefix.
     */
    public static void payReturn(Context context) {
        // Paired with payNext, but the two IDs do not share a prefix.
        MobclickAgent.onEvent(context, "click_pay_return", "支付页面,点击返回");
    }

    /**
     * Reports the pay page's next button as click_order_pay, which shares the click_order_ prefix
     * with orderReturn and orderCommit rather than click_pay_, so a count of pay-page taps has to
     * include both prefixes.
     */
    public static void payNext(Context context) {
        MobclickAgent.onEvent(context, "click_order_pay", "支付页面,点击下一步");
    }

    //订单列表页面
    public static void orderListReturn(Context context) {
        // Order-list IDs use the click_orderlist_ prefix, with no separator inside orderlist.
        MobclickAgent.onEvent(context, "click_orderlist_return", "订单列表页面,点击返回");
    }

    //订单列表页面
    public static void orderListCancel(Context context) {
        MobclickAgent.onEvent(context, "click_orderlist_cancel", "订单列表页面,点击取消");
    }

    //订单列表页面
    public static void orderListPay(Context context) {
        MobclickAgent.onEvent(context, "click_orderlist_pay", "订单列表页面,点击去付款");
    }

    //订单列表页面
    public static void orderListRefund(Context context) {
        // The method says refund but the ID ends in repay and the label describes repayment;
        // orderDetailRefund below does the same.
        MobclickAgent.onEvent(context, "click_orderlist_repay", "订单列表页，点击还款");
    }

    //订单列表页面
    public static void orderListDetail(Context context) {
        MobclickAgent.onEvent(context, "click_orderlist_detail", "订单列表页，点击详情");
    }

    //订单列表页面
    public static void orderListIllegalStateBanner(Context context) {
        // The label describes tapping an abnormal-status bar; the ID calls it notice.
        MobclickAgent.onEvent(context, "click_orderlist_notice", "订单列表页，点击异常状态条");
    }

    //订单详情页
    public static void orderDetailReturn(Context context) {
        // Order-detail IDs use click_orderdetail_ and repeat the list page's return, pay and repay
        // suffixes.
        MobclickAgent.onEvent(context, "click_orderdetail_return", "订单详情页，点击返回");
    }

    //订单详情页
    public static void orderDetailPay(Context context) {
        MobclickAgent.onEvent(context, "click_orderdetail_pay", "订单详情页，点击付款");
    }

    //订单详情页
    public static void orderDetailRefund(Context context) {
        MobclickAgent.onEvent(context, "click_orderdetail_repay", "订单详情页，点击还款");
    }

    //订单详情页
    public static void orderDetailExpress(Context context) {
        MobclickAgent.onEvent(context, "click_orderdetail_express", "订单详情页，点击物流");
    }

    //订单详情页
    public static void orderDetailCustomer(Context context) {
        // The customer-service button is reported with the service suffix.
        MobclickAgent.onEvent(context, "click_orderdetail_service", "订单详情页，点击客服");
    }

    //产品详情页
    public static void dialogToAuthCancel(Context context) {
        // Product-page dialog IDs start with click_purchase_, name the dialog's state in the
        // middle and end in _no or _yes for the cancel and confirm buttons.
        MobclickAgent.onEvent(context, "click_purchase_certification_no", "产品页去实名认证，点击不买惹");
    }

    //产品详情页
    public static void dialogToAuthConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_certification_yes", "产品页去实名认证，点击去认证");
    }

    //产品详情页
    public static void dailogToAgainAuthCancel(Context context) {
        // The again segment separates resuming an unfinished certification from starting one, so
        // the two dialogs are counted apart.
        MobclickAgent.onEvent(context, "click_purchase_certification_again_no", "产品页继续实名认证，点击不买惹");
    }

    //产品详情页
    public static void dailogToAgainAuthConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_certification_again_yes", "产品页继续实名认证，点击去认证");
    }

    //产品详情页
    public static void dialogToRepayConfirm(Context context) {
        // Only a _yes ID exists in this class for the overdue-bill dialog.
        MobclickAgent.onEvent(context, "click_purchase_repay_yes", "产品页账单逾期，点击去还款");
    }

    //产品详情页
    public static void dialogInBlackConfirm(Context context) {
        // The in-blacklist dialog is reported under risk_service, again with only a _yes ID.
        MobclickAgent.onEvent(context, "click_purchase_risk_service_yes", "产品页在黑名单，点击联系客服");
    }

    //产品详情页
    public static void dialogAuthFailCancel(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_certification_fail_no", "产品页实名认证没通过，点击不买惹");
    }

    //产品详情页
    public static void dialogAuthFailConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_certification_fail_yes", "产品页实名认证没通过，点击继续完善");
    }

    //产品详情页
    public static void dialogAuthingConfirm(Context context) {
        // Certification under review ends in wait_ok, with ok in place of yes.
        MobclickAgent.onEvent(context, "click_purchase_certification_wait_ok", "产品页实名认证审核中，点击知道了");
    }

    //产品详情页
    public static void dialogTbFailConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_authorization_fail_yes", "产品页淘宝认证失败，点击重新授权");
    }

    //产品详情页
    public static void dialogAuthTbCancel(Context context) {
        // The Taobao credit-raise dialog adds credit_ before authorization, which keeps it apart
        // from the failed-authorization dialog above.
        MobclickAgent.onEvent(context, "click_purchase_credit_authorization_no", "产品页授权淘宝提升额度，点击下次吧");
    }

    //产品详情页
    public static void dialogAuthTbConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_credit_authorization_yes", "产品页授权淘宝提升额度，点击去授权");
    }

    //产品详情页
    public static void dialogOpenAddressBookCancel(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_credit_contact_no", "产品页开启通讯录，点击下次吧");
    }

    //产品详情页
    public static void dialogOpenAddressBookConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_purchase_credit_contact_yes", "产品页开启通讯录，点击去开启");
    }

    //产品详情页
    public static void dialogCreditNotEnough(Context context) {
        // Ends in _ok and has no cancel counterpart here.
        MobclickAgent.onEvent(context, "click_purchase_credit_insufficience_ok", "产品页额度不够，点击知道了");
    }

    //填写地址页
    public static void dialogProductSoldOut(Context context) {
        // Listed under the address-form page, but the ID still uses the click_purchase_ prefix.
        MobclickAgent.onEvent(context, "click_purchase_sellout_ok", "填写地址页产品售罄，点击知道了");
    }

    //认证页面
    public static void dialogCertificateStayCancel(Context context) {
        // certification_stay carries no step number, so it stays apart from the numbered
        // click_certification1 to 4 events.
        MobclickAgent.onEvent(context, "click_certification_stay_no", "认证页面，点击不买惹");
    }

    //认证页面
    public static void dialogCertificateStayConfirm(Context context) {
        MobclickAgent.onEvent(context, "click_certification_stay_yes", "认证页面，点击继续完善");
    }

    //账单页面
    public static void billRePay(Context context) {
        // Bill-page IDs use click_bill_, with pay for the repayment button.
        MobclickAgent.onEvent(context, "click_bill_pay", "账单页面，点击还款");
    }

    //账单页面
    public static void billReturn(Context context) {
        MobclickAgent.onEvent(context, "click_bill_return", "账单页面，点击返回");
    }

    //个人中心
    public static void adminCenterTaobaoFailYes(Context context) {
        // Personal-center dialogs reuse the _fail_yes and _fail_no suffixes of the product-page
        // dialogs, under click_profile_ instead of click_purchase_.
        MobclickAgent.onEvent(context, "click_profile_authorization_fail_yes", "授权的淘宝账号没有通过选择重新认证");
    }

    //个人中心
    public static void adminCenterTaobaoFailNo(Context context) {
        MobclickAgent.onEvent(context, "click_profile_authorization_fail_no", "授权的淘宝账号没有通过不认证");
    }

    //个人中心
    public static void adminCenterCeritificationFailYes(Context context) {
        MobclickAgent.onEvent(context, "click_profile_certification_fail_yes", "实名认证没有通过去认证");
    }

    //个人中心
    public static void adminCenterCeritificationFailNo(Context context) {
        MobclickAgent.onEvent(context, "click_profile_certification_fail_no", "实名认证没有通过不认证");
    }

    //个人中心
    public static void adminCenterCeritificationFirstYes(Context context) {
        // The ID ends in first_ok while the method name says Yes, so look this event up by ok.
        MobclickAgent.onEvent(context, "click_profile_certification_first_ok", "先进行实名认证确定");
    }

    //个人中心
    public static void adminCenterCeritificationFirstNo(Context context) {
        MobclickAgent.onEvent(context, "click_profile_certification_first_no", "先进行实名认证取消");
    }

    //新版上线
    public static void newVersionPraiseEncourage(Context context) {
        // The praise prompt has two IDs, encourage and later.
        MobclickAgent.onEvent(context, "click_praise_encourage", "新版上线，支持鼓励一下");
    }

    //新版上线
    public static void newVersionPraiseLater(Context context) {
        MobclickAgent.onEvent(context, "click_praise_later", "新版上线，暂不支持");
    }

    //个人中心
    public static void adminCenterBaseCeritification(Context context) {
        // Personal-center entry points carry no yes, no or fail suffix; the ID is just the section
        // name.
        MobclickAgent.onEvent(context, "click_profile_certification", "实名认证");
    }

    //个人中心
    public static void adminCenterTaobaoCeritification(Context context) {
        MobclickAgent.onEvent(context, "click_profile_authorization", "淘宝认证");
    }

    //个人中心
    public static void adminCenterContactCeritification(Context context) {
        MobclickAgent.onEvent(context, "click_profile_contact", "通讯录认证");
    }

    //个人中心
    public static void adminCenterOrder(Context context) {
        MobclickAgent.onEvent(context, "click_profile_order", "订单与还款");
    }

    //个人中心
    public static void adminCenterMessage(Context context) {
        MobclickAgent.onEvent(context, "click_profile_message", "消息中心");
    }

    //个人中心
    public static void adminCenterSetting(Context context) {
        MobclickAgent.onEvent(context, "click_profile_setting", "设置中心");
    }

    //网签协议弹窗
    public static void dialogNotUpload(Context context) {
        // From here on, IDs are camelCase and equal to the method name, with no click_ prefix, so
        // a query on that prefix leaves them out.
        MobclickAgent.onEvent(context, "dialogNotUpload", "网签协议的弹窗，点击不买惹");
    }

    //网签协议弹窗
    public static void dialog2Upload(Context context) {
        MobclickAgent.onEvent(context, "dialog2Upload", "网签协议的弹窗，点击继续填");
    }

    //订单列表页点击订单卡片
    public static void orderListCards(Context context) {
        MobclickAgent.onEvent(context, "orderListCards", "订单列表页，点击订单卡片");
    }

    //二次付款页点击使用支付宝
    public static void secondPaySelectAliPay(Context context) {
        // Second-payment IDs share the secondPaySelect prefix, one per payment source.
        MobclickAgent.onEvent(context, "secondPaySelectAliPay", "二次付款页点击选择支付宝");
    }

    //二次付款页点击选择新银行卡
    public static void secondPaySelectNewBankCard(Context context) {
        MobclickAgent.onEvent(context, "secondPaySelectNewBankCard", "二次付款页点击选择使用新银行卡");
    }

    //二次付款页点击使用已有银行卡
    public static void secondPaySelectBankCards(Context context) {
        MobclickAgent.onEvent(context, "secondPaySelectBankCards", "二次付款页点击选择已有银行卡");
    }

    //个人中心点击登录
    public static void personalCenterLogin(Context context) {
        MobclickAgent.onEvent(context, "personalCenterLogin", "个人中心主页点击登录");
    }

    //个人中心点击注册
    public static void personalCenterRegister(Context context) {
        MobclickAgent.onEvent(context, "personalCenterRegister", "个人中心主页点击注册");
    }

    //个人中心点击去评价
    public static void personalCenterEvaluate(Context context) {
        // The label refers to rating the app in an app store, while the ID says evaluate.
        MobclickAgent.onEvent(context, "personalCenterEvaluate", "个人中心主页去appstore评价");
    }

    //个人中心点击常见问题
    public static void personalCenterFaq(Context context) {
        MobclickAgent.onEvent(context, "personalCenterFaq", "个人中心主页点击常见问题");
    }

    //个人中心点击头像
    public static void personalCenterAvatar(Context context) {
        MobclickAgent.onEvent(context, "personalCenterAvatar", "个人中心主页点击头像");
    }

    //产品详情页点击弹框取消
    public static void productDetailDialogCancel(Context context) {
        // One ID covers a cancel in any product-page dialog. The per-dialog _no IDs above are
        // separate events, so a tap reported through both methods is counted under both.
        MobclickAgent.onEvent(context, "productDetailDialogCancel", "在产品详情页的任意弹窗内点击不买惹");
    }

    //实名认证失败点击去重新认证
    public static void productDetailReVerify(Context context) {
        MobclickAgent.onEvent(context, "productDetailReVerify", "在产品详情页的实名认证失败弹窗点击去重新认证");
    }

    //逾期和额度不够点击去还款
    public static void productDetailRefund(Context context) {
        // Covers both the overdue and the not-enough-credit dialogs, unlike the separate
        // click_purchase_repay_yes and click_purchase_credit_insufficience_ok events.
        MobclickAgent.onEvent(context, "productDetailRefund", "在产品详情页的逾期和额度不够弹窗点击去还款");
    }
}
