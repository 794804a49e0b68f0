/*
 * Captures a generic type argument through an anonymous subclass, so CPromise can check the raw
 * class of a result.
 */
package com.solbeto.router.interfaces;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 以匿名子类记下期望的结果类型（如 {@code new TypeCase<Map<String,String>>(){}}），
 * 供 CPromise.getValue(TypeCase, Reject) 检查结果类型。
 */
public abstract class TypeCase<T> {

    private final Type type;

    protected TypeCase() {
        Type superclass = getClass().getGenericSuperclass();
        // A raw subclass such as new TypeCase(){} has no type arguments and fails here.
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeCase must be created as new TypeCase<X>(){}");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    /**
     * 期望的类型，如 Map&lt;String,String&gt;
     */
    public Type getType() {
        return type;
    }

    /**
     * 期望类型的原始类，如 Map；类型变量或通配符时为 Object
     */
    public Class<?> getRawType() {
        Type t = type;
        if (t instanceof ParameterizedType) {
            t = ((ParameterizedType) t).getRawType();
        }
        // Generic arguments are dropped, so a List<String> check accepts any List; type variables,
        // wildcards and generic arrays fall back to Object and accept anything.
        return t instanceof Class ? (Class<?>) t : Object.class;
    }
}
