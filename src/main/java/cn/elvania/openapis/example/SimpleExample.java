/*
 * Command-line runner that reads a JSON config file and a request-body file named by JVM system
 * properties, builds a signing client from the config, sends one API call and logs the response as
 * JSON. main checks the config, method, version and biz properties in that order and returns early
 * on the first empty one. doRequest builds a fresh client on each call through getOpenApisClient,
 * which picks RSA2 or SM2 credentials from the config's signType. Exceptions from reading files,
 * parsing or the request are logged in main, not rethrown.
 */
package cn.elvania.openapis.example;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.elvania.openapis.ClientConfiguration;
import cn.elvania.openapis.OpenApisClient;
import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.auth.RSA2CredentialsProvider;
import cn.elvania.openapis.common.auth.SM2CredentialsProvider;
import cn.elvania.openapis.common.utils.LogUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SimpleExample {

    /**
     * -Dconfig={配置文件地址}
     * -Dmethod={接口method}
     * -Dversion={接口version}
     * -Dbiz={业务参数地址}
     */
    public static void main(String[] args) {
        LogUtils.info("帮助信息：java -Dconfig={配置文件地址} -Dmethod={接口method} -Dversion={接口version} -Dbiz={接口请求参数文件地址} -jar elvania-sdk-openapis-3.0.0-runnable.jar");
        try {
            String configFile = System.getProperty("config");
            if (CharSequenceUtil.isEmpty(configFile)) {
                LogUtils.info("缺少必要的config参数：-Dconfig={配置文件地址}");
                return;
            }
            LogUtils.info("config=" + configFile);
            // The config content holds the private key, so it is not logged
            String configContent = IoUtil.read(new FileInputStream(new File(configFile)), StandardCharsets.UTF_8);
            // The config file has already been read at this point, so a bad config path ends the
            // run in the catch block before method, version or biz are checked.
            String method = System.getProperty("method");
            if (CharSequenceUtil.isEmpty(method)) {
                LogUtils.info("缺少必要的method参数：-Dmethod={接口method}");
                return;
            }
            LogUtils.info("method=" + method);

            String version = System.getProperty("version");
            if (CharSequenceUtil.isEmpty(version)) {
                LogUtils.info("缺少必要的version参数：-Dversion={接口version}");
                return;
            }
            LogUtils.info("version=" + version);

            String biz = System.getProperty("biz");
            if (CharSequenceUtil.isEmpty(biz)) {
                LogUtils.info("缺少必要的biz参数：-Dbiz=文件地址");
                return;
            }
            LogUtils.info("biz=" + biz);
            // The biz file is read as UTF-8, and its whole content is logged before sending,
            // unlike the config content.
            String bizContent = IoUtil.read(new FileInputStream(new File(biz)), StandardCharsets.UTF_8);
            LogUtils.info(bizContent);

            LogUtils.info("请求提交中...");
            String result = doRequest(configContent, method, version, bizContent);
            LogUtils.info(result);
        } catch (Exception e) {
            // Every failure ends here, including a missing file, a JSON parse error, an
            // unsupported signType or a failed request, and main then returns normally.
            LogUtils.logException(e.getMessage(), e);
        }
    }

    /**
     * Serializes whatever requestApis returns back to JSON text with Gson; exceptions propagate to
     * the caller rather than being logged here.
     */
    public static String doRequest(String configContent, String method, String version, String bizContent) throws Exception {
        OpenApisClient client = getOpenApisClient(configContent);
        Object response = client.requestApis(method, bizContent, version);
        return new Gson().toJson(response);
    }

    private static OpenApisClient getOpenApisClient(String configContent) throws Exception {
        // A key absent from the config yields null from get, so an absent appId or key is passed
        // on as null.
        Map<String, String> confMap = new Gson().fromJson(configContent, Map.class);
        String signType = confMap.get("signType");
        String appId = confMap.get("appId");
        String publicKey = confMap.get("publicKey");
        String privateKey = confMap.get("privateKey");
        CredentialsProvider credsProvider = null;
        // A missing signType makes this switch throw NullPointerException, which main logs.
        switch (signType) {
            case "RSA2":
                credsProvider = new RSA2CredentialsProvider(appId, publicKey, privateKey);
                break;
            case "SM2":
                credsProvider = new SM2CredentialsProvider(appId, publicKey, privateKey);
                break;
            // Matching is exact and case-sensitive, so "rsa2" falls through to this rejection.
            default:
                throw new UnsupportedOperationException("不支持的signType=" + signType);
        }
        // The endpoint comes from the same config map, and the client uses a default
        // ClientConfiguration.
        return new OpenApisClient(confMap.get("endpoint"), credsProvider, new ClientConfiguration());
    }
}
