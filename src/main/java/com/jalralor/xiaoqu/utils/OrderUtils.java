/*
 * Holds order-type and payment-type codes and local status values, and turns status and payment
 * codes into display text. getOrderStatus and getStoreOrderStatus map the same integer to
 * different labels, so callers must pick the one that matches the order kind; any unknown code
 * yields 异常. The refund checks take the same raw codes.
 */
package com.jalralor.xiaoqu.utils;

/**
 * 订单相关常量
 * 
 */
public class OrderUtils {
    /**
     * 订单类型
     * 
     */
    public static class Order {
        public static final int GROUPON = 1;
        public static final int GOODS = 2;
    }

    /**
     * 支付方式
     * 
     */
    public static class Pay {
        /** 支付方式:支付宝客户端 */
        public static final int PAY_TYPE_ALIPAY_APK = 1;
        /** 支付方式:支付宝网页版 */
        public static final int PAY_TYPE_ALIPAY_WEB = 2;
        /** 支付方式:现金 */
        public static final int PAY_TYPE_CASH = 3;
    }

    /**
     * 订单在本地的状态
     */
    // 未支付
    public static final int STATUS_UN_PAY = 0;
    // 已支付
    public static final int STATUS_PAY = 1;
    // 待付款
    public static final int WAIT_2_PAY = 1;
    // 待发货
    public static final int WAIT_2_delive = 3;

    /**
     * Example: 3 gives 支付完成,正在处理订单 here but 等待发货 from getStoreOrderStatus.
     */
    public static String getOrderStatus(int status) {
        String text;
        switch (status) {
        case 1:
            text = "待支付";
            break;
        case 2:
            text = "支付中";
            break;
        case 3:
            text = "支付完成,正在处理订单";
            break;
        case 4:
            text = "申请退款";
            break;
        case 5:
            text = "退款成功";
            break;
        case 6:
            text = "退款失败";
            break;
        case 7:
            text = "购买成功";
            break;
        default:
            text = "异常";
            break;
        }
        return text;
    }

    public static String getStoreOrderStatus(int status) {
        String text;
        switch (status) {
        case 1:
            text = "待支付";
            break;
        case 2:
            text = "支付中";
            break;
        case 3:
            text = "等待发货";
            break;
        case 4:
            text = "配送中";
            break;
        case 5:
            text = "交易完成";
            break;
        case 6:
            text = "申请退款";
            break;
        case 7:
            text = "退款中";
            break;
        case 8:
            text = "退款成功";
            break;
        case 9:
            text = "退款失败";
            break;
        case 10:
            text = "取消订单";
            break;
        default:
            text = "异常";
            break;
        }
        return text;
    }

    public static boolean isStoreRefund(int status) {
        // True for codes 5, 9 and 10, which getStoreOrderStatus labels 交易完成, 退款失败 and 取消订单.
        return (status == 5 || status == 9 || status == 10);
    }

    public static boolean isRefund(int status) {
        // True for 6 and 7, which getOrderStatus labels 退款失败 and 购买成功.
        return (status == 6 || status == 7);
    }

    public static String getPayType(int type) {
        // Maps 1, 2 and 3 through the Pay constants to a label; any other value, including 0,
        // gives 未选择支付方式.
        return type == Pay.PAY_TYPE_ALIPAY_APK ? "支付宝客户端"
                : (type == Pay.PAY_TYPE_ALIPAY_WEB ? "支付宝网页"
                        : (type == Pay.PAY_TYPE_CASH ? "货到付款" : "未选择支付方式"));
    }
}
