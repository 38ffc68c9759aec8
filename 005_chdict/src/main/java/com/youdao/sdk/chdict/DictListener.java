package com.youdao.sdk.chdict;

import java.util.List;

public interface DictListener{

    /**
     * @param result 正常翻译后的结果，主要包含各类翻译项目 
     */
    public void onResult(List<ChDictTranslate> result);

    /**
     * @param q 返回翻译内容，可以获得具体错误码
     */
    public void onError(String q, String errorCode);
}
