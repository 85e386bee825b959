package com.galronix.lib.charger.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通信协议注解类
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ProtocolAnnotation {

    //协议版本号
    int protocolNumber() default 0;
    //期望的类名
    String expectedClassName() default "";
    //支持的信息类型
    int[] messageTypes();

    //是否为调试信息帧
    boolean isDebugPacket() default false;
    //期望的类型值判断索引, 与expectedValue一块使用
    int[] expectedIndex() default {};
    //期望的类型值, 与expectedIndex一块使用
    int[] expectedValue() default {};
}
