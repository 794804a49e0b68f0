/*
 * Gson asks create for an adapter for each type it handles, and this factory answers only for the
 * exact type MessageBody. write serializes the runtime subclass and tags it with its content type.
 * read strips that tag and binds the remaining keys to the class the tag names.
 */
package com.calsatec.sdk.body;

import com.calsatec.sdk.util.BeanTransformUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson 对声明类型为 MessageBody 的值的读写：写出具体消息体的字段并加上 "@type"（内容类型），
 * 读入时按 "@type" 找回具体的消息体类；没有或不认识 "@type" 时为 null。
 */
final class BodyTypeAdapterFactory implements TypeAdapterFactory {

    static final String TYPE_KEY = "@type";

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // The match is exact, so fields declared as a subclass such as TextBody are written
        // without "@type". Returning null lets Gson fall back to its other adapters.
        if (type.getRawType() != MessageBody.class) {
            return null;
        }
        return (TypeAdapter<T>) new TypeAdapter<MessageBody>() {
            @Override
            public void write(JsonWriter out, MessageBody value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Serializing by the runtime class picks that subclass's own adapter, which this
                // factory declines, so the call does not recurse.
                JsonElement tree = gson.toJsonTree(value, value.getClass());
                if (tree.isJsonObject()) {
                    tree.getAsJsonObject().addProperty(TYPE_KEY, BeanTransformUtil.getContentType(value.getClass()));
                }
                gson.toJson(tree, out);
            }

            @Override
            public MessageBody read(JsonReader in) throws IOException {
                JsonElement tree = JsonParser.parseReader(in);
                if (tree == null || !tree.isJsonObject()) {
                    return null;
                }
                JsonObject obj = tree.getAsJsonObject();
                // Removed before binding so the tag is not read as a body field. A non-numeric
                // string value makes getAsInt throw NumberFormatException.
                JsonElement typeElement = obj.remove(TYPE_KEY);
                if (typeElement == null || !typeElement.isJsonPrimitive()) {
                    return null;
                }
                Class<? extends MessageBody> cls = BeanTransformUtil.getBodyClass(typeElement.getAsInt());
                return cls == null ? null : gson.fromJson(obj, cls);
            }
        };
    }
}
