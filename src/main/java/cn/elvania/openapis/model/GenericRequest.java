package cn.elvania.openapis.model;

import cn.elvania.openapis.internal.BizRequest;
import cn.elvania.openapis.internal.OpenApisConstants;

/**
 * <p>
 * 请求对象抽象类
 * </p>
 *
 */
@BizRequest("")
public abstract  class GenericRequest {

    protected String version = OpenApisConstants.DEFAULT_VERSION;

    /**
     * 请求的业务参数
     */
    public abstract  String getBizContent();

    /**
     * 获取业务请求版本
     *
     * @return string 业务请求版本
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置业务请求版本
     *
     * @param version 业务请求版本
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
