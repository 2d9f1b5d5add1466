/*
 * Keys keep their insertion order, and JsonElement values let each field hold any JSON shape,
 * nested objects included.
 */
package cn.elvania.openapis.model;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * 通用响应：解密后bizContent的全部字段，按原样保存。
 */
public class GenericResult extends LinkedHashMap<String, JsonElement> {

    private static final long serialVersionUID = 1L;
}
