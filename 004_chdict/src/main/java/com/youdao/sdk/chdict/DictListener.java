package com.youdao.sdk.chdict;

/**
 * 词典查询结果回调
 *
 */
public interface DictListener {

    /**
     * 调用成功时回调该方法，在该方法中获取结果，参见{@link ChDictor#lookup(String, DictListener)}
     *
     * @param dictResult 查词结果
     */
    void onResult(ChDictTranslate dictResult);

    /**
     * Not invoked by DictQuery.query; results and failures both arrive through onResult.
     */
    void onError(String code, String errorMsg);
}
