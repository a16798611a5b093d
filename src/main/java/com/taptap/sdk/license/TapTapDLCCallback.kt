package com.taptap.sdk.license

/**
 * DLC 状态监听
 */
interface TapTapDLCCallback {
    /**
     * resultCode: 0 查询成功, 2 查询失败; resultList: skuId 到 1 (已购买) 或 0 (未购买)
     */
    fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?)

    /**
     * status: 1 已购买, 0 未购买, -1 购买失败
     */
    fun onPurchaseResult(skuId: String, status: Int)
}
