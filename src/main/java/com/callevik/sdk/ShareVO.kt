package com.callevik.sdk

/**
 * A plain holder for share data. Every field is nullable and starts as null.
 */
class ShareVO {
    var shareSrcType: String? = null//分享类型
    var shareUrl: String? = null
    var shareTitle: String? = null//标题
    var shareText: String? = null//内容
    var shareScene: String? = null//分享场景
    var shareQuery: String? = null//分享参数
    var extraParam: String? = null//分享其他参数
    var thumbUrl: String? = null //缩略图
}
