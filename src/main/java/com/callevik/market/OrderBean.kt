/*
 * Holds the fields of one purchase order as mutable strings, with the amount also kept as a
 * string, and renders them as text.
 */
package com.callevik.market

class OrderBean(
                    var cpOrderNumber: String, //订单号
                    var notifyUrl: String, //回调地址
                    var extInfo: String, //透传信息
                    var orderAmount: String, //总金额
                    var productName: String, //商品名称
                    var productDesc: String //商品描述

) {

    /**
     * Prints extInfo before notifyUrl, so the field order differs from the constructor order.
     */
    override fun toString(): String {
        return "OrderBean{" +
                "cpOrderNumber='" + cpOrderNumber + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", orderAmount='" + orderAmount + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                '}'
    }

}
