/*
 * Runs one routed call by reflection. It normalises the path, finds the Method and its
 * comma-separated argument names in a Mirror's map, builds the argument array by name from
 * ParamsWrapper, and invokes the provider. The VPromise goes into promise parameters. Other values
 * pass through convert, which coerces numbers, booleans, characters and strings, or copies IRouter
 * beans with Gson. After the call it resolves the promise itself unless the method both takes the
 * promise and returns void.
 */
package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * Mirror 的公共执行部分：按小写路径在 mapping 里取 "_METHOD"（方法）和 "_AGRS"（逗号分隔的参数名），
 * 按名从参数表取实参（名为 promise 或类型为 VPromise 的参数得到这次调用的 VPromise；
 * 没有的名字得 null，基本类型得 0/false；数字和字符串按形参类型转换，实现 IRouter 的 bean 按字段转成形参的 IRouter 类型），
 * 在提供者对象上调用。
 * 有返回值的方法以返回值 resolve；既无返回值又不收 VPromise 的方法调用完即 resolve(null)。
 * 找不到路径、参数类型不符时抛异常，提供者的异常以 InvocationTargetException 抛出，由路由转为 reject。
 */
public final class ModuleDelegater {

    private static final String PROMISE = "promise";
    /**
     * A single Gson instance is reused for every IRouter bean copy.
     */
    private static final Gson GSON = new Gson();

    private ModuleDelegater() {
    }

    public static void invoke(String path, ParamsWrapper params, Object original, HashMap mapping) throws Exception {
        // The ROOT locale makes case folding independent of the device language; a null path maps
        // to "/".
        String key = path == null ? "/" : path.toLowerCase(Locale.ROOT);
        // Trailing slashes are stripped but a lone "/" is kept, so "/DealScanResult//" becomes
        // "/dealscanresult".
        while (key.length() > 1 && key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        Method method = (Method) mapping.get(key + "_METHOD");
        if (method == null) {
            throw new NoSuchMethodException("no route path " + path + " in " + original.getClass().getName());
        }
        String names = (String) mapping.get(key + "_AGRS");
        // An empty or blank name list means zero parameters; String.split drops trailing empty
        // entries, so "a,b," yields two names.
        String[] argNames = names == null || names.trim().isEmpty() ? new String[0] : names.split(",");
        Class<?>[] types = method.getParameterTypes();
        // A mismatch between the name list and the method's parameter count throws before anything
        // is invoked.
        if (argNames.length != types.length) {
            throw new IllegalStateException("route " + key + ": " + argNames.length + " names for "
                    + types.length + " parameters");
        }
        VPromise promise = params.getPromise();
        boolean takesPromise = false;
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String name = argNames[i].trim();
            // A parameter declared as VPromise gets the promise whatever its name; a parameter
            // named promise also gets it if its type, such as Object, can hold a VPromise.
            if (types[i] == VPromise.class || (PROMISE.equals(name) && types[i].isAssignableFrom(VPromise.class))) {
                args[i] = promise;
                takesPromise = true;
            } else {
                args[i] = convert(name, params.get(name), types[i]);
            }
        }
        // Provider exceptions arrive wrapped in InvocationTargetException; CPromise unwraps them
        // before rejecting.
        Object result = method.invoke(original, args);
        // Non-void methods resolve with their return value even if they also took the promise;
        // void methods without it resolve with null; void methods with it must settle it
        // themselves. If the provider already settled the promise, this resolve is ignored.
        if (promise != null && (method.getReturnType() != void.class || !takesPromise)) {
            promise.resolve(result);
        }
    }

    /**
     * 把参数值转成形参类型：null 给基本类型默认值；数字、布尔、数字字符串互转；
     * 简单值和 json 值可作字符串。其余类型不符时抛 IllegalArgumentException。
     */
    private static Object convert(String name, Object value, Class<?> type) {
        // Missing arguments become null for object types and false, '\0' or zero for primitives,
        // so an absent int gives 0.
        if (value == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == char.class) {
                return '\0';
            }
            return toNumber(0, type);
        }
        // Primitive parameter types are compared through their wrappers, because map values are
        // objects.
        Class<?> boxed = box(type);
        if (boxed.isInstance(value)) {
            return value;
        }
        // The JSON round trip copies only the fields Gson serialises into the target type.
        if (value instanceof IRouter && IRouter.class.isAssignableFrom(boxed)) {
            // 跨模块的同形 bean（都实现 IRouter）按字段拷贝成形参类型
            return GSON.fromJson(GSON.toJson(value), type);
        }
        try {
            if (boxed == String.class) {
                // A String parameter accepts only simple values and JSON values here; a Map or
                // List still fails below.
                if (value instanceof Number || value instanceof Boolean || value instanceof Character
                        || value instanceof JSONObject || value instanceof JSONArray) {
                    return value.toString();
                }
            } else if (boxed == Boolean.class) {
                if (value instanceof String) {
                    String s = ((String) value).trim();
                    // Only the words true and false count, in any case; "1" or "yes" for a boolean
                    // fails.
                    if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
                        return Boolean.valueOf(s);
                    }
                } else if (value instanceof Number) {
                    // Any nonzero number is true, so 0.5 gives true.
                    return ((Number) value).doubleValue() != 0;
                }
            } else if (boxed == Character.class) {
                if (value instanceof String && ((String) value).length() == 1) {
                    return ((String) value).charAt(0);
                }
            } else if (Number.class.isAssignableFrom(boxed)) {
                if (value instanceof Number) {
                    return toNumber((Number) value, boxed);
                }
                if (value instanceof String) {
                    String s = ((String) value).trim();
                    // Text containing '.', 'e' or 'E' is read as a double, otherwise as a long,
                    // then narrowed; "3.9" for an int gives 3, and "1e3" gives 1000.
                    Number n = s.contains(".") || s.contains("e") || s.contains("E")
                            ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
                    return toNumber(n, boxed);
                }
            }
        } catch (NumberFormatException e) {
            // Non-numeric text such as "abc" is reported as an IllegalArgumentException naming the
            // parameter.
            throw new IllegalArgumentException("parameter " + name + ": \"" + value + "\" is not a number", e);
        }
        // Every combination not handled above reaches this throw, for example a String passed for
        // a Date parameter.
        throw new IllegalArgumentException("parameter " + name + ": " + value.getClass().getName()
                + " cannot be passed as " + type.getName());
    }

    /**
     * Narrowing follows Number's conversion methods, so out-of-range values wrap or lose
     * precision; 300 as a byte gives 44.
     */
    private static Object toNumber(Number n, Class<?> type) {
        Class<?> t = box(type);
        if (t == Integer.class) {
            return n.intValue();
        } else if (t == Long.class) {
            return n.longValue();
        } else if (t == Double.class) {
            return n.doubleValue();
        } else if (t == Float.class) {
            return n.floatValue();
        } else if (t == Short.class) {
            return n.shortValue();
        } else if (t == Byte.class) {
            return n.byteValue();
        }
        // Number、BigDecimal 等其他数字类型：只有同类值可用（上面已判断）
        throw new IllegalArgumentException(n.getClass().getName() + " cannot be passed as " + type.getName());
    }

    /**
     * Maps each primitive to its wrapper; char is the one left after the checks, since void cannot
     * be a parameter type.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
