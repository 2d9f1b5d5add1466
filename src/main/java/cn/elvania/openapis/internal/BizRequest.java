/*
 * Runtime-retained annotation for types, readable through reflection, carrying an optional string
 * value.
 */
package cn.elvania.openapis.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求实体类标识.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BizRequest {
    String value() default "";
}
