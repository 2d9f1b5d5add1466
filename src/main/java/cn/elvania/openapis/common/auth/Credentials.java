package cn.elvania.openapis.common.auth;

/**
 * 系统凭证
 */
public interface Credentials {
    /**
     * 获系统分配的appId
     * @return String
     */
    String getAppId();

    /**
     * 获取服务方公钥
     * @return String
     */
    String getProviderPublicKey();

    /**
     * 获取调用方私钥
     * @return String
     */
    String getCallerPrivateKey();


    String getSignType();
}
