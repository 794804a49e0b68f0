/*
 * addSubject fills a topic-to-handler map, and post looks up the topic and calls deliver for each
 * holder. deliver resolves the target instance, adapts the arguments to the method's parameter
 * types and invokes the method by reflection. Handler instances are cached per class in a second
 * map and shared across topics. Registration is synchronized while post is not; copy-on-write
 * lists let post iterate a snapshot while new holders are being added.
 */
package com.prinoren.mq.subjects;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息主题总线：Subject_* 用 addSubject 登记主题的处理方法，post(主题, 参数...) 按登记顺序调用
 * 该主题的每个处理方法。处理方法在每个处理类的同一个实例（无参构造，首次用到时创建）上调用；
 * 参数按位置传入，多余的丢弃，缺少的为 null/0/false。一个处理方法出错只记日志，不影响其他的。
 */
public class SubCollector {

    private static final String TAG = "SubCollector";
    private static final SubCollector INSTANCE = new SubCollector();

    private final Map<String, List<MqSubjectHolder>> subjects = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> handlers = new ConcurrentHashMap<>();

    public static SubCollector getInstance() {
        return INSTANCE;
    }

    /**
     * 登记主题的处理方法；同一方法重复登记只算一次
     */
    public synchronized void addSubject(String topic, MqSubjectHolder holder) {
        List<MqSubjectHolder> list = subjects.get(topic);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            subjects.put(topic, list);
        }
        for (MqSubjectHolder h : list) {
            // A duplicate is the same method on the same handler class; the same method registered
            // under another topic is a separate entry.
            if (h.method.equals(holder.method) && h.handlerClass == holder.handlerClass) {
                return;
            }
        }
        list.add(holder);
    }

    /**
     * 发布主题：在本线程依次调用该主题的处理方法
     */
    public void post(String topic, Object... args) {
        List<MqSubjectHolder> list = subjects.get(topic);
        if (list == null) {
            Log.d(TAG, "no subject for " + topic);
            return;
        }
        // Passing null as the varargs array is treated as passing no arguments.
        Object[] values = args == null ? new Object[0] : args;
        for (MqSubjectHolder holder : list) {
            deliver(holder, values);
        }
    }

    private void deliver(MqSubjectHolder holder, Object[] args) {
        Method method = holder.method;
        try {
            // Static methods need no instance, so no handler object is created for them.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : handler(holder.handlerClass);
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Parameters are filled by position: post("t", "a") to a method taking (String,
                // int) passes "a" and 0.
                values[i] = adapt(i < args.length ? args[i] : null, types[i]);
            }
            method.invoke(target, values);
        } catch (Throwable t) {
            Throwable cause = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
            // Errors other than LinkageError are rethrown and stop the remaining handlers of this
            // post; exceptions and linkage failures are logged with the unwrapped cause.
            if (cause instanceof Error && !(cause instanceof LinkageError)) {
                throw (Error) cause;
            }
            Log.e(TAG, "subject " + holder.handlerClass.getName() + "." + method.getName() + " failed", cause);
        }
    }

    private Object handler(Class<?> cls) throws Exception {
        Object handler = handlers.get(cls);
        if (handler == null) {
            // Double-checked creation under a lock gives each class a single instance even when
            // posts race.
            synchronized (handlers) {
                handler = handlers.get(cls);
                if (handler == null) {
                    // A creation failure, such as a missing no-arg constructor, propagates to
                    // deliver and is logged there; nothing is cached, so the next post tries
                    // again.
                    handler = cls.getDeclaredConstructor().newInstance();
                    handlers.put(cls, handler);
                }
            }
        }
        return handler;
    }

    /**
     * null 给基本类型默认值，数字转成形参的数字类型，其余原样
     */
    private static Object adapt(Object value, Class<?> type) {
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? Boolean.FALSE : type == char.class ? (Object) '\0' : number(0, type);
        }
        // A primitive class never passes isInstance, so an Integer for an int parameter is
        // re-boxed through intValue; a Long 5 for an int parameter becomes 5, and a Long too large
        // for an int is truncated.
        if (value instanceof Number && (type.isPrimitive() || Number.class.isAssignableFrom(type))
                && !type.isInstance(value)) {
            Object n = number((Number) value, type);
            // Target types that number does not handle, such as BigDecimal, receive the value
            // unchanged; the invoke then fails and the failure is logged.
            return n != null ? n : value;
        }
        return value;
    }

    private static Object number(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        } else if (type == short.class || type == Short.class) {
            return n.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return n.byteValue();
        }
        return null;
    }
}
